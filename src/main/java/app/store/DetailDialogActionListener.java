/*
 * Handles the buttons of an app's detail dialog. In every case the listener dismisses the dialog
 * first, then acts on the captured app through the activity. Codes 0 and 1 both call
 * startArchiveDownload, code 3 calls launchApp, and code 2 and every other code send an
 * ACTION_DELETE intent for the app's package.
 */
package app.store;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.melmetia.appstore.MainActivity;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.internal.Intrinsics;

public final class DetailDialogActionListener implements View.OnClickListener {
    public final int action;
    public final AlertDialog dialog;
    public final MainActivity activity;
    public final StoreApp app;

    public DetailDialogActionListener(AlertDialog dialog, MainActivity activity, StoreApp app, int action) {
        this.action = action;
        this.dialog = dialog;
        this.activity = activity;
        this.app = app;
    }

    @Override
    public final void onClick(View view) {
        // The branch is chosen by the action fixed at construction; the clicked view is ignored.
        switch (action) {
            case 0:
                // Each branch repeats the Kotlin null checks on the captured dialog, activity and
                // app, so a null one throws before anything is dismissed.
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(app, "$app");
                // The dialog is dismissed before the download starts, so it does not stay open
                // over it.
                dialog.dismiss();
                activity.startArchiveDownload(app);
                return;
            case 1:
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(app, "$app");
                dialog.dismiss();
                activity.startArchiveDownload(app);
                return;
            case 2:
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(app, "$app");
                dialog.dismiss();
                // ACTION_DELETE with a package: URI, such as package:com.example.app, asks the
                // system to uninstall that package, with the user confirming.
                Intent intent = new Intent("android.intent.action.DELETE", Uri.parse("package:"
                        + app.packageName));
                // FLAG_ACTIVITY_NEW_TASK starts the uninstall screen in a task of its own.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                activity.startActivity(intent);
                return;
            case 3:
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(app, "$app");
                dialog.dismiss();
                activity.launchApp(app);
                return;
            default:
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(app, "$app");
                dialog.dismiss();
                // This builds the same uninstall request as code 2, with the URI prepared first.
                Uri uri = Uri.parse("package:"
                        + app.packageName);
                Intent deleteIntent = new Intent("android.intent.action.DELETE", uri);
                deleteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                activity.startActivity(deleteIntent);
                return;
        }
    }
}
