/*
 * Clears the activity's currentDialog when this dialog is dismissed, but only while that field
 * still points to this same dialog, so dismissing an older dialog never drops the reference to a
 * newer one shown after it.
 */
package app.store;

import android.content.DialogInterface;

import com.melmetia.appstore.MainActivity;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {

    public final MainActivity activity;

    public final f.i_2 dialog;

    public DialogDismissListener(MainActivity mainActivity, f.i_2 alertDialog) {
        this.activity = mainActivity;
        this.dialog = alertDialog;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        int i = MainActivity.DEFAULT_MODE;
        MainActivity mainActivity = this.activity;
        z2.f_2.B(mainActivity, "this$0");
        f.i_2 alertDialog = this.dialog;
        z2.f_2.B(alertDialog, "$dialog");
        if (mainActivity.currentDialog == alertDialog) {
            mainActivity.currentDialog = null;
        }
    }
}
