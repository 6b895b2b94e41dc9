/*
 * Reads the update dialog's button from alertDialog.f_3 when the dialog is shown and gives it an
 * UpdateDownloadClickListener. That listener receives the activity, the button, dialogViews.o, the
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

    public DialogShowListener(AlertDialog alertDialog, MainActivity mainActivity, LinearLayout linearLayout, ProgressBar progressBar, TextView textView, TextView textView2, boolean z, SelfUpdateInfo selfUpdateInfo) {
        this.dialog = alertDialog;
        this.activity = mainActivity;
        this.layoutOtaProgress = linearLayout;
        this.progressOta = progressBar;
        this.tvOtaProgressPercent = textView;
        this.tvOtaProgressStatus = textView2;
        this.force = z;
        this.info = selfUpdateInfo;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        boolean z = this.force;
        int i = MainActivity.DEFAULT_MODE;
        AlertDialog alertDialog = this.dialog;
        Intrinsics.checkNotNullParameter(alertDialog, "$dialog");
        MainActivity mainActivity = this.activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        LinearLayout linearLayout = this.layoutOtaProgress;
        Intrinsics.checkNotNullParameter(linearLayout, "$layoutOtaProgress");
        ProgressBar progressBar = this.progressOta;
        Intrinsics.checkNotNullParameter(progressBar, "$progressOta");
        TextView textView = this.tvOtaProgressPercent;
        Intrinsics.checkNotNullParameter(textView, "$tvOtaProgressPercent");
        TextView textView2 = this.tvOtaProgressStatus;
        Intrinsics.checkNotNullParameter(textView2, "$tvOtaProgressStatus");
        SelfUpdateInfo selfUpdateInfo = this.info;
        Intrinsics.checkNotNullParameter(selfUpdateInfo, "$info");
        Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // setOnClickListener replaces any earlier listener, so each show leaves exactly one fresh
        // handler on the button.
        button.setOnClickListener(new UpdateDownloadClickListener(mainActivity, button, alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE), linearLayout, progressBar, textView, textView2, z, selfUpdateInfo, alertDialog));
    }
}
