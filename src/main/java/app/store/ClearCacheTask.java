/*
 * Coroutine body that runs InstallCleanupKt.cleanupStaleInstalls for the given MainActivity and
 * completes with Unit.
 */
package app.store;

import com.melmetia.appstore.MainActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ClearCacheTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;

    public ClearCacheTask(MainActivity activity, Continuation completion) {
        super(2, completion);
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Each call builds a fresh task and runs it at once. invokeSuspend's return value is
        // discarded and Unit is returned instead.
        ClearCacheTask task = (ClearCacheTask) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        task.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        // The scope argument is not kept; only the activity carries over to the new task.
        return new ClearCacheTask(this.activity, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed incoming result is thrown here, before any cleanup runs.
        ResultKt.throwOnFailure(result);
        InstallCleanupKt.cleanupStaleInstalls(this.activity);
        return Unit.INSTANCE;
    }
}
