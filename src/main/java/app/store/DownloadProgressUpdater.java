/*
 * Applies one download progress snapshot to a bar and two labels. create stores its scope argument
 * on the new copy before invoke runs invokeSuspend, and invokeSuspend changes the views only while
 * CoroutineScopeKt.isActive accepts that scope and state.element is false. Otherwise it returns without touching anything.
 */
package app.store;

import android.widget.ProgressBar;
import android.widget.TextView;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

/**
 * Shows one download progress update on a progress bar, its percent label and
 * its size/speed label, while the scope is active and the flag is not set.
 */
public final class DownloadProgressUpdater extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * The only non-final field: it is set in create and read in invokeSuspend, so invokeSuspend must
     * run on an instance made by create, not one made directly by the constructor.
     */
    public Object scope;
    public final Ref.BooleanRef state;
    public final int percent;
    public final ProgressBar progressBar;
    public final TextView percentText;
    public final long downloadedBytes;
    public final long totalBytes;
    public final long speedBytes;
    public final TextView detailText;

    public DownloadProgressUpdater(Ref.BooleanRef state, int percent, ProgressBar progressBar, TextView percentText,
            long downloadedBytes, long totalBytes, long speedBytes, TextView detailText,
            Continuation continuation) {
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
    public final Object invoke(Object value, Object continuation) {
        return ((DownloadProgressUpdater) create((CoroutineScope) value,
                (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        DownloadProgressUpdater copy = new DownloadProgressUpdater(this.state, this.percent,
                this.progressBar, this.percentText, this.downloadedBytes, this.totalBytes, this.speedBytes,
                this.detailText, continuation);
        copy.scope = value;
        return copy;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        String percentLabel;
        ResultKt.throwOnFailure(result);
        if (CoroutineScopeKt.isActive((CoroutineScope) this.scope) && !this.state.element) {
            ProgressBar progressBar = this.progressBar;
            int percent = this.percent;
            // A negative percent switches the bar to indeterminate and shows an ellipsis; zero or
            // more draws a determinate bar and a percent label.
            if (percent >= 0) {
                progressBar.setIndeterminate(false);
                progressBar.setProgress(percent);
                percentLabel = percent + "%";
            } else {
                progressBar.setIndeterminate(true);
                percentLabel = "…";
            }
            this.percentText.setText(percentLabel);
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
        // Returns Unit.INSTANCE whether or not the views were changed.
        return Unit.INSTANCE;
    }
}
