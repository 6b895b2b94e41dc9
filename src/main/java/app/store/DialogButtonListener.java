/*
 * Dialog button handler whose action picks one of four responses. 0 opens unknown-sources settings
 * and shows any failure as a long toast. 2 opens the same settings without a catch, so an
 * exception propagates to the caller. 1 clears the activity's pendingInstallFile, and any other
 * value clears pendingPermissionFile.
 */
package app.store;

import android.content.DialogInterface;
import android.widget.Toast;

import com.melmetia.appstore.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class DialogButtonListener implements DialogInterface.OnClickListener {

    public final int action;

    public final MainActivity activity;

    public DialogButtonListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    /**
     * The clicked button index is ignored; only action decides what happens.
     */
    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity mainActivity = this.activity;
        switch (this.action) {
            case 0:
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                try {
                    InstallCleanupKt.openUnknownSourcesSettings(mainActivity);
                    break;
                } catch (Exception e) {
                    Toast.makeText(mainActivity, e.getMessage(), Toast.LENGTH_LONG).show();
                    break;
                }
            case 1:
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.pendingInstallFile = null;
                break;
            case 2:
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                InstallCleanupKt.openUnknownSourcesSettings(mainActivity);
                break;
            default:
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.pendingPermissionFile = null;
                break;
        }
    }
}
