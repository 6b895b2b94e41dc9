/*
 * Starts the self-update download when the dialog's button is pressed. It acts only when the
 * activity has no recorded job, or the recorded job's isActive() returns false, and
 * requestStoragePermission returns true. It then locks the buttons, shows an indeterminate
 * progress area with a status in the chosen language, and launches InstallUpdateAction, handing it
 * the info, the dialog and every view it touched. The new job is stored in activity.selfUpdateJob,
 * which the opening check reads on later clicks.
 */
package app.store;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwnerKt;

import com.melmetia.appstore.MainActivity;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

public final class UpdateDownloadClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final Button primaryButton;
    public final Button secondaryButton;
    public final LinearLayout progressLayout;
    public final ProgressBar progressBar;
    public final TextView percentText;
    public final TextView statusText;
    public final boolean vietnamese;
    public final SelfUpdateInfo info;
    public final AlertDialog dialog;

    public UpdateDownloadClickListener(MainActivity activity, Button primaryButton, Button secondaryButton,
                                       LinearLayout progressLayout, ProgressBar progressBar, TextView percentText,
                                       TextView statusText, boolean vietnamese, SelfUpdateInfo info, AlertDialog dialog) {
        this.activity = activity;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.progressLayout = progressLayout;
        this.progressBar = progressBar;
        this.percentText = percentText;
        this.statusText = statusText;
        this.vietnamese = vietnamese;
        this.info = info;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intrinsics.checkNotNullParameter(progressLayout, "$layoutOtaProgress");
        Intrinsics.checkNotNullParameter(progressBar, "$progressOta");
        Intrinsics.checkNotNullParameter(percentText, "$tvOtaProgressPercent");
        Intrinsics.checkNotNullParameter(statusText, "$tvOtaProgressStatus");
        Intrinsics.checkNotNullParameter(info, "$info");
        Intrinsics.checkNotNullParameter(dialog, "$dialog");
        Job job = activity.selfUpdateJob;
        // A recorded job whose isActive() returns true makes the click do nothing.
        if (job == null || !job.isActive()) {
            // When requestStoragePermission returns false, the UI is left untouched; the PermissionRetryAction
            // object built around the primary button is passed along for that path.
            if (activity.requestStoragePermission(new PermissionRetryAction(3, primaryButton))) {
                primaryButton.setEnabled(false);
                // The secondary button is optional and may be null, unlike the progress views
                // required above.
                if (secondaryButton != null) {
                    secondaryButton.setEnabled(false);
                }
                // The area is made visible. The bar starts indeterminate and the text starts at 0%
                // before any progress arrives.
                progressLayout.setVisibility(View.VISIBLE);
                progressBar.setIndeterminate(true);
                percentText.setText("0%");
                statusText.setText(vietnamese ? "Đang tải..." : "Downloading...");
                // The returned job replaces selfUpdateJob, and the check at the top of this method
                // reads it on the next click.
                activity.selfUpdateJob = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new InstallUpdateAction(activity, info, dialog, primaryButton, vietnamese, progressLayout, secondaryButton, progressBar, percentText, statusText));
            }
        }
    }
}
