/*
 * Runs one cleanup step for pending installs as a coroutine body bound to MainActivity. It reads
 * the last recorded package from the install_cleanup preferences. If there is one, mode -1 runs a
 * full stale-install sweep, and any other mode removes that package's entry together with the last
 * marker.
 */
package app.store;

import android.content.Context;

import com.melmetia.appstore.MainActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

public final class InstallCleanupContinuation extends SuspendLambda
        implements Function2<Object, Object, Object> {

    public final MainActivity activity;
    public final int mode;

    public InstallCleanupContinuation(MainActivity activity, int mode, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        InstallCleanupContinuation continuation = (InstallCleanupContinuation) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        continuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        return new InstallCleanupContinuation(this.activity, this.mode, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // Only mode -1 triggers the full sweep; every other mode just forgets the recorded
        // package.
        boolean fullSweep = this.mode == -1;
        MainActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "context");
        // Nothing happens when no last package has been recorded.
        String lastFileName = activity.getSharedPreferences("install_cleanup", Context.MODE_PRIVATE).getString("last", null);
        if (lastFileName != null) {
            if (fullSweep) InstallCleanupKt.cleanupStaleInstalls(activity);
            else activity.getSharedPreferences("install_cleanup", Context.MODE_PRIVATE)
                        .edit().remove(lastFileName).remove("last").apply();
        }
        return Unit.INSTANCE;
    }
}
