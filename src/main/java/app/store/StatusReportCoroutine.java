/*
 * Takes the same four-value download reports but keeps only the status code. Method a stores the
 * code in a new instance and runs h on it. Method h then posts the code, with the activity, to the
 * UI thread.
 */
package app.store;

import android.app.Activity;

import com.melmetia.appstore.MainActivity;

// Download callback that only passes the reported int on to the activity on the UI thread.
public final class StatusReportCoroutine extends b3.i_2 implements g3.s_2 {
    public int statusCode;
    public final MainActivity activity;

    public StatusReportCoroutine(MainActivity activity, ApkDownloader continuation) {
        super(5, continuation);
        this.activity = activity;
    }

    @Override
    public final void a(Integer code, Long done, Long total, Long elapsed, ApkDownloader continuation) {
        int codeValue = code.intValue();
        // Each Long is still unboxed, so a null byte count or elapsed time throws here even though
        // the value is dropped.
        done.longValue();
        total.longValue();
        elapsed.longValue();
        // A new instance carries this call's code into h and leaves this object's field unchanged.
        StatusReportCoroutine statusReportCoroutine = new StatusReportCoroutine(activity, continuation);
        statusReportCoroutine.statusCode = codeValue;
        statusReportCoroutine.h(w2.h_2.a);
    }

    @Override
    public final Object h(Object obj) {
        z2.f_2.G1(obj);
        int code = statusCode;
        Activity activity = this.activity;
        activity.runOnUiThread(new z.n_2(code, 2, activity));
        return w2.h_2.a;
    }
}
