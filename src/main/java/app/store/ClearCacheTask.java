package app.store;

import com.melmetia.appstore.MainActivity;

public final class ClearCacheTask extends b3.i_2 implements h3.p_2 {
    public final MainActivity this$0;

    public ClearCacheTask(MainActivity mainActivity, z2.e_2 completion) {
        super(2, completion);
        this.this$0 = mainActivity;
    }

    @Override
    public final Object d(Object coroutineScope, Object continuation) {
        ClearCacheTask task = (ClearCacheTask) f((p3.x_2) coroutineScope, (z2.e_2) continuation);
        w2.h_2 unit = w2.h_2.a;
        task.h(unit);
        return unit;
    }

    @Override
    public final z2.e_2 f(Object value, z2.e_2 continuation) {
        return new ClearCacheTask(this.this$0, continuation);
    }

    @Override
    public final Object h(Object obj) {
        a3.a_2 coroutineSuspended = a3.a_2.COROUTINE_SUSPENDED;
        z2.f_2.I1(obj);
        InstallCleanupKt.cleanupStaleInstalls(this.this$0);
        return w2.h_2.a;
    }
}
