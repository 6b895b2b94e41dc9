/*
 * Reports one captured download progress snapshot for an app to the activity, building the same
 * TimedDownloadCoroutineProgress as TimedDownloadCoroutine. f copies the captured values into a
 * new instance bound to the given scope, d runs that copy with w2.h_2.a, and h does the work
 * without suspending.
 */
package app.store;

import com.melmetia.appstore.MainActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

public final class DownloadCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public Object scope;

    public final Ref.BooleanRef cancelled;

    public final MainActivity activity;

    public final StoreApp app;

    public final int percent;

    public final long downloaded;

    public final long total;

    public final long speed;

    public DownloadCoroutine(Ref.BooleanRef cancelledFlag, MainActivity mainActivity, StoreApp storeApp, int i, long j, long j2, long j3, Continuation continuation) {
        super(2, continuation);
        this.cancelled = cancelledFlag;
        this.activity = mainActivity;
        this.app = storeApp;
        this.percent = i;
        this.downloaded = j;
        this.total = j2;
        this.speed = j3;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((DownloadCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        DownloadCoroutine downloadCoroutine = new DownloadCoroutine(this.cancelled, this.activity, this.app, this.percent, this.downloaded, this.total, this.speed, continuation);
        downloadCoroutine.scope = obj;
        return downloadCoroutine;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        CoroutineScope coroutineScope = (CoroutineScope) this.scope;
        Unit unit = Unit.INSTANCE;
        // Skipped when p3.z_2.B rejects the scope or the shared cancelled flag is already set, so
        // progress arriving after a cancel is dropped.
        if (!CoroutineScopeKt.isActive(coroutineScope) || this.cancelled.element) {
            return unit;
        }
        String str = this.app.appId;
        DownloadProgress downloadProgress = new DownloadProgress(this.percent, this.downloaded, this.total, this.speed);
        int i = MainActivity.DEFAULT_MODE;
        this.activity.updateDownloadState(str, downloadProgress);
        return unit;
    }
}
