package app.store;

import com.melmetia.appstore.MainActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ClearCacheTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity this$0;

    public ClearCacheTask(MainActivity mainActivity, Continuation completion) {
        super(2, completion);
        this.this$0 = mainActivity;
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        ClearCacheTask task = (ClearCacheTask) create((CoroutineScope) coroutineScope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        task.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new ClearCacheTask(this.this$0, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        InstallCleanupKt.cleanupStaleInstalls(this.this$0);
        return Unit.INSTANCE;
    }
}
