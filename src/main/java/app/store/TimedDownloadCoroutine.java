/*
 * Suspend-lambda body that pushes one download progress snapshot for an app to the activity:
 * percent, bytes downloaded, total and speed. The values are captured at construction; create
 * copies them into a fresh instance bound to the given scope, and invoke runs that copy's body.
 * invokeSuspend returns without suspending.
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

public final class TimedDownloadCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public Object scope;

    /**
     * Shared with the code that sets it and read when invokeSuspend runs, not at construction, so a
     * flag set after scheduling still suppresses the update.
     */
    public final Ref.BooleanRef finished;

    public final MainActivity activity;

    public final StoreApp app;

    public final int percent;

    public final long downloaded;

    public final long total;

    public final long speed;

    public TimedDownloadCoroutine(Ref.BooleanRef finishedFlag, MainActivity activity, StoreApp app, int percent, long downloaded, long total, long speed, Continuation continuation) {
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
        // Builds the bound copy, then runs its body at once with Unit.INSTANCE as input.
        return ((TimedDownloadCoroutine) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        TimedDownloadCoroutine copy = new TimedDownloadCoroutine(this.finished, this.activity, this.app, this.percent, this.downloaded, this.total, this.speed, continuation);
        copy.scope = scope;
        return copy;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        CoroutineScope scope = (CoroutineScope) this.scope;
        Unit unit = Unit.INSTANCE;
        // Nothing is reported when isActive rejects the scope or the finished flag is set, so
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
