/*
 * Reports one captured download progress snapshot for an app to the activity, building the same
 * DownloadProgress as TimedDownloadCoroutine. create copies the captured values into a new
 * instance bound to the given scope, invoke runs that copy with Unit.INSTANCE, and invokeSuspend
 * does the work without suspending.
 */
package app.store;

import com.melmetia.appstore.MainActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

public final class DownloadCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public Object scope;

    public final Ref.BooleanRef finished;

    public final MainActivity activity;

    public final StoreApp app;

    public final int percent;

    public final long downloaded;

    public final long total;

    public final long speed;

    public DownloadCoroutine(Ref.BooleanRef finishedFlag, MainActivity activity, StoreApp app, int percent, long downloaded, long total, long speed, Continuation continuation) {
        super(2, continuation);
        this.finished = finishedFlag;
        this.activity = activity;
        this.app = app;
        this.percent = percent;
        this.downloaded = downloaded;
        this.total = total;
        this.speed = speed;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((DownloadCoroutine) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        DownloadCoroutine copy = new DownloadCoroutine(this.finished, this.activity, this.app, this.percent, this.downloaded, this.total, this.speed, continuation);
        copy.scope = scope;
        return copy;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        CoroutineScope scope = (CoroutineScope) this.scope;
        Unit unit = Unit.INSTANCE;
        // Skipped when isActive rejects the scope or the shared finished flag is already set, so
        // progress arriving after the download ended is dropped.
        if (!CoroutineScopeKt.isActive(scope) || this.finished.element) {
            return unit;
        }
        String appId = this.app.appId;
        DownloadProgress downloadProgress = new DownloadProgress(this.percent, this.downloaded, this.total, this.speed);
        this.activity.updateDownloadState(appId, downloadProgress);
        return unit;
    }
}
