/*
 * Applies one download progress snapshot to a bar and two labels. f stores its scope argument on
 * the new copy before d runs h, and h changes the views only while p3.z_2.B accepts that scope and
 * state.a is false. Otherwise it returns without touching anything.
 */
package app.store;

import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows one download progress update on a progress bar, its percent label and
 * its size/speed label, while the scope is active and the flag is not set.
 */
public final class DownloadProgressUpdater extends b3.i_2 implements h3.p_2 {
    /**
     * The only non-final field: it is set in f and read in h, so h must run on an instance made by
     * f, not one made directly by the constructor.
     */
    public Object scope;
    public final i3.l_2 state;
    public final int percent;
    public final ProgressBar progressBar;
    public final TextView percentText;
    public final long downloadedBytes;
    public final long totalBytes;
    public final long speedBytes;
    public final TextView detailText;

    public DownloadProgressUpdater(i3.l_2 state, int percent, ProgressBar progressBar, TextView percentText,
            long downloadedBytes, long totalBytes, long speedBytes, TextView detailText,
            z2.e_2 continuation) {
        super(2, continuation);
        this.state = state;
        this.percent = percent;
        this.progressBar = progressBar;
        this.percentText = percentText;
        this.downloadedBytes = downloadedBytes;
        this.totalBytes = totalBytes;
        this.speedBytes = speedBytes;
        this.detailText = detailText;
    }

    @Override
    public final Object d(Object obj, Object obj2) {
        return ((DownloadProgressUpdater) f((p3.x_2) obj,
                (z2.e_2) obj2)).h(w2.h_2.a);
    }

    @Override
    public final z2.e_2 f(Object obj, z2.e_2 continuation) {
        DownloadProgressUpdater downloadProgressUI = new DownloadProgressUpdater(this.state, this.percent,
                this.progressBar, this.percentText, this.downloadedBytes, this.totalBytes, this.speedBytes,
                this.detailText, continuation);
        downloadProgressUI.scope = obj;
        return downloadProgressUI;
    }

    @Override
    public final Object h(Object obj) {
        String percentLabel;
        z2.f_2.I1(obj);
        if (p3.z_2.B((p3.x_2) this.scope) && !this.state.a) {
            TextView textView = this.percentText;
            ProgressBar progressBar = this.progressBar;
            int i = this.percent;
            // A negative percent switches the bar to indeterminate and shows an ellipsis; zero or
            // more draws a determinate bar and a percent label.
            if (i >= 0) {
                progressBar.setIndeterminate(false);
                progressBar.setProgress(i);
                percentLabel = i + "%";
            } else {
                progressBar.setIndeterminate(true);
                percentLabel = "…";
            }
            textView.setText(percentLabel);
            String downloaded = InstallCleanupKt.formatSize(this.downloadedBytes);
            long total = this.totalBytes;
            // A totalBytes of 0 drops the " / total" part and a speedBytes of 0 drops the speed
            // part, so the label can be just the downloaded size.
            String totalPart = total > 0L ? " / " + InstallCleanupKt.formatSize(total) : "";
            long speed = this.speedBytes;
            String detail = downloaded + totalPart
                    + (speed > 0L ? " • " + InstallCleanupKt.formatSize(speed) + "/s" : "");
            this.detailText.setText(detail);
        }
        // Returns w2.h_2.a whether or not the views were changed.
        return w2.h_2.a;
    }
}
