/*
 * Reads the update dialog's positive button when the dialog is shown and gives it an
 * UpdateDownloadClickListener. That listener receives the activity, both dialog buttons, the
 * progress layout, bar and both labels, the force flag, the update info and the dialog itself, so
 * the click handler can drive the progress views inside the dialog.
 */
package app.store;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melmetia.appstore.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class DialogShowListener implements DialogInterface.OnShowListener {

    public final AlertDialog dialog;

    public final MainActivity activity;

    public final LinearLayout layoutOtaProgress;

    public final ProgressBar progressOta;

    public final TextView tvOtaProgressPercent;

    public final TextView tvOtaProgressStatus;

    /**
     * Passed straight through to the click listener; onShow itself never branches on it.
     */
    public final boolean force;

    public final SelfUpdateInfo info;

    public DialogShowListener(AlertDialog dialog, MainActivity activity, LinearLayout layoutOtaProgress, ProgressBar progressOta, TextView tvOtaProgressPercent, TextView tvOtaProgressStatus, boolean force, SelfUpdateInfo info) {
        this.dialog = dialog;
        this.activity = activity;
        this.layoutOtaProgress = layoutOtaProgress;
        this.progressOta = progressOta;
        this.tvOtaProgressPercent = tvOtaProgressPercent;
        this.tvOtaProgressStatus = tvOtaProgressStatus;
        this.force = force;
        this.info = info;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        AlertDialog dialog = this.dialog;
        Intrinsics.checkNotNullParameter(dialog, "$dialog");
        MainActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        LinearLayout progressLayout = this.layoutOtaProgress;
        Intrinsics.checkNotNullParameter(progressLayout, "$layoutOtaProgress");
        ProgressBar progressBar = this.progressOta;
        Intrinsics.checkNotNullParameter(progressBar, "$progressOta");
        TextView percentView = this.tvOtaProgressPercent;
        Intrinsics.checkNotNullParameter(percentView, "$tvOtaProgressPercent");
        TextView statusView = this.tvOtaProgressStatus;
        Intrinsics.checkNotNullParameter(statusView, "$tvOtaProgressStatus");
        SelfUpdateInfo info = this.info;
        Intrinsics.checkNotNullParameter(info, "$info");
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // setOnClickListener replaces any earlier listener, so each show leaves exactly one fresh
        // handler on the button.
        button.setOnClickListener(new UpdateDownloadClickListener(activity, button, dialog.getButton(DialogInterface.BUTTON_NEGATIVE), progressLayout, progressBar, percentView, statusView, this.force, info, dialog));
    }
}
