/*
 * Clears the activity's selfUpdateDialog when this dialog is dismissed, but only while that field
 * still points to this same dialog, so dismissing an older dialog never drops the reference to a
 * newer one shown after it.
 */
package app.store;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.melmetia.appstore.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {

    public final MainActivity activity;

    public final AlertDialog dialog;

    public DialogDismissListener(MainActivity mainActivity, AlertDialog alertDialog) {
        this.activity = mainActivity;
        this.dialog = alertDialog;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        MainActivity mainActivity = this.activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        AlertDialog alertDialog = this.dialog;
        Intrinsics.checkNotNullParameter(alertDialog, "$dialog");
        if (mainActivity.selfUpdateDialog == alertDialog) {
            mainActivity.selfUpdateDialog = null;
        }
    }
}
