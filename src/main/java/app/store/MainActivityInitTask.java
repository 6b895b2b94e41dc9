/*
 * Coroutine body that calls DownloadStore.ensureDirectories on the given MainActivity and finishes
 * with w2.h_2.a. d builds a fresh instance through f, which stores the passed value in L$0, then
 * runs h with w2.h_2.a and returns that value rather than h's result. A Throwable from
 * ensureDirectories is caught inside h and handed to z2.f_2.Y.
 */
package app.store;

import com.melmetia.appstore.MainActivity;

public final class MainActivityInitTask extends b3.i_2 implements h3.p_2 {
    public Object L$0;
    public final MainActivity this$0;

    public MainActivityInitTask(MainActivity mainActivity, z2.e_2 completion) {
        super(2, completion);
        this.this$0 = mainActivity;
    }

    @Override
    public final Object d(Object coroutineScope, Object continuation) {
        MainActivityInitTask task = (MainActivityInitTask) f((p3.x_2) coroutineScope, (z2.e_2) continuation);
        w2.h_2 unit = w2.h_2.a;
        task.h(unit);
        return unit;
    }

    @Override
    public final z2.e_2 f(Object value, z2.e_2 continuation) {
        MainActivityInitTask $this$create_u24lambda_u240 = new MainActivityInitTask(this.this$0, continuation);
        $this$create_u24lambda_u240.L$0 = value;
        return $this$create_u24lambda_u240;
    }

    @Override
    public final Object h(Object obj) {
        a3.a_2 coroutineSuspended = a3.a_2.COROUTINE_SUSPENDED;
        z2.f_2.I1(obj);
        p3.x_2 scope = (p3.x_2) this.L$0;
        final MainActivity $this$launch = this.this$0;
        try {
            DownloadStore instance = DownloadStore.INSTANCE;
            // Wrapped in try so that a failure creating the directories is passed to z2.f_2.Y
            // instead of escaping straight out of h.
            DownloadStore.ensureDirectories($this$launch);
        } catch (Throwable th) {
            z2.f_2.Y(th);
        }
        return w2.h_2.a;
    }
}
