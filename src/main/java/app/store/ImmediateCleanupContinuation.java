/*
 * Coroutine body that runs the stale-install sweep for MainActivity and then makes sure the
 * download directories exist. It has no suspension points, so invoke runs it to completion at once
 * and returns Unit.
 */
package app.store;

import com.melmetia.appstore.MainActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ImmediateCleanupContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;

    public ImmediateCleanupContinuation(MainActivity activity, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        ImmediateCleanupContinuation continuation = (ImmediateCleanupContinuation) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        continuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        ImmediateCleanupContinuation copy = new ImmediateCleanupContinuation(this.activity, continuation);
        // Stores the scope passed to create on the new instance, though invokeSuspend never reads
        // it.
        copy.scope = scope;
        return copy;
    }

    public Object scope;

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // The sweep runs first and is not wrapped in the try, so if it throws, the coroutine ends
        // before the directories are checked.
        InstallCleanupKt.cleanupStaleInstalls(this.activity);
        try {
            // Any Throwable from ensureDirectories is caught here, so the body still returns Unit.
            ApkStorage.ensureDirectories(this.activity);
        } catch (Throwable error) {
            ResultKt.createFailure(error);
        }
        return Unit.INSTANCE;
    }
}
