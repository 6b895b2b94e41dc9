/*
 * Forwards download progress reports from the downloader to MainActivity. Method a unboxes the
 * four reported values and copies them into a new instance bound to the same activity, app and
 * continuation, then calls h on that instance at once. Method h copies the stored values into an
 * InstallStateRunnable and posts it with runOnUiThread, so the activity is updated only on its UI
 * thread.
 */
package app.store;

import com.melmetia.appstore.MainActivity;

// Download progress callback: posts each reported update for the app to the UI thread.
public final class ProgressReportCoroutine extends b3.i_2 implements g3.s_2 {
    public int statusCode;
    public long bytesDone;
    public long bytesTotal;
    public long elapsedMillis;
    public final MainActivity activity;
    public final StoreApp app;

    public ProgressReportCoroutine(MainActivity activity, StoreApp app, ApkDownloader continuation) {
        super(5, continuation);
        this.activity = activity;
        this.app = app;
    }

    @Override
    public final void a(Integer code, Long done, Long total, Long elapsed, ApkDownloader continuation) {
        // Unboxing throws NullPointerException if any of the four arguments is null.
        int codeValue = code.intValue();
        long doneValue = done.longValue();
        long totalValue = total.longValue();
        long elapsedValue = elapsed.longValue();
        // Each report gets its own instance, so one report's values cannot overwrite another's
        // fields before h reads them.
        ProgressReportCoroutine progressReportCoroutine = new ProgressReportCoroutine(activity, app, continuation);
        progressReportCoroutine.statusCode = codeValue;
        progressReportCoroutine.bytesDone = doneValue;
        progressReportCoroutine.bytesTotal = totalValue;
        progressReportCoroutine.elapsedMillis = elapsedValue;
        progressReportCoroutine.h(w2.h_2.a);
    }

    @Override
    public final Object h(Object obj) {
        z2.f_2.G1(obj);
        int code = statusCode;
        long done = bytesDone;
        long total = bytesTotal;
        long elapsed = elapsedMillis;
        MainActivity activity = this.activity;
        // The runnable holds copies of the values, so the posted update no longer depends on this
        // instance's mutable fields.
        activity.runOnUiThread(new InstallStateRunnable(activity, app, code, done, total, elapsed));
        return w2.h_2.a;
    }
}
