/*
 * Suspend-lambda body that pushes one download progress snapshot for an app to the activity:
 * percent, bytes downloaded, total and speed. The values are captured at construction; f copies
 * them into a fresh instance bound to the given scope, and d runs that copy's body. h returns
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

public final class TimedDownloadCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public Object scope;

    /**
     * Shared with the code that sets it and read when h runs, not at construction, so a cancel set
     * after scheduling still suppresses the update.
     */
    public final Ref.BooleanRef cancelled;

    public final MainActivity activity;

    public final StoreApp app;

    public final int percent;

    public final long downloaded;

    public final long total;

    public final long speed;

    public TimedDownloadCoroutine(Ref.BooleanRef cancelledFlag, MainActivity mainActivity, StoreApp storeApp, int i, long j, long j2, long j3, Continuation continuation) {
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
        // Builds the bound copy, then runs its body at once with w2.h_2.a as input.
        return ((TimedDownloadCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        TimedDownloadCoroutine timedDownloadCoroutine = new TimedDownloadCoroutine(this.cancelled, this.activity, this.app, this.percent, this.downloaded, this.total, this.speed, continuation);
        timedDownloadCoroutine.scope = obj;
        return timedDownloadCoroutine;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        CoroutineScope coroutineScope = (CoroutineScope) this.scope;
        Unit unit = Unit.INSTANCE;
        // Nothing is reported when p3.z_2.B rejects the scope or the cancelled flag is set, so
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
