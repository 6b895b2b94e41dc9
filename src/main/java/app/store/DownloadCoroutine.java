/*
 * Reports one captured download progress snapshot for an app to the activity, building the same
 * TimedDownloadCoroutineProgress as TimedDownloadCoroutine. f copies the captured values into a
 * new instance bound to the given scope, d runs that copy with w2.h_2.a, and h does the work
 * without suspending.
 */
package app.store;

import com.melmetia.appstore.MainActivity;

public final class DownloadCoroutine extends b3.i_2 implements h3.p_2 {

    public Object scope;

    public final i3.l_2 cancelled;

    public final MainActivity activity;

    public final StoreApp app;

    public final int percent;

    public final long downloaded;

    public final long total;

    public final long speed;

    public DownloadCoroutine(i3.l_2 cancelledFlag, MainActivity mainActivity, StoreApp storeApp, int i, long j, long j2, long j3, z2.e_2 continuation) {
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
    public final Object d(Object obj, Object obj2) {
        return ((DownloadCoroutine) f((p3.x_2) obj, (z2.e_2) obj2)).h(w2.h_2.a);
    }

    @Override
    public final z2.e_2 f(Object obj, z2.e_2 continuation) {
        DownloadCoroutine downloadCoroutine = new DownloadCoroutine(this.cancelled, this.activity, this.app, this.percent, this.downloaded, this.total, this.speed, continuation);
        downloadCoroutine.scope = obj;
        return downloadCoroutine;
    }

    @Override
    public final Object h(Object obj) {
        a3.a_2 coroutineSingletons = a3.a_2.COROUTINE_SUSPENDED;
        z2.f_2.I1(obj);
        p3.x_2 coroutineScope = (p3.x_2) this.scope;
        w2.h_2 unit = w2.h_2.a;
        // Skipped when p3.z_2.B rejects the scope or the shared cancelled flag is already set, so
        // progress arriving after a cancel is dropped.
        if (!p3.z_2.B(coroutineScope) || this.cancelled.a) {
            return unit;
        }
        String str = this.app.appId;
        TimedDownloadCoroutineProgress downloadProgress = new TimedDownloadCoroutineProgress(this.percent, this.downloaded, this.total, this.speed);
        int i = MainActivity.DEFAULT_MODE;
        this.activity.updateDownloadState(str, downloadProgress);
        return unit;
    }
}
