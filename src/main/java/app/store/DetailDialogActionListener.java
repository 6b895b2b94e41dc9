package app.store;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.melmetia.appstore.MainActivity;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.internal.Intrinsics;

/**
 * Dialog action buttons that always close the dialog before acting. Codes 0 and 1 both start a
 * download. Code 2 and the default both open the system uninstall screen. Code 3 launches the app.
 */
public final class DetailDialogActionListener implements View.OnClickListener {
    public final int action;
    public final AlertDialog dialog;
    public final MainActivity activity;
    public final StoreApp app;

    public DetailDialogActionListener(AlertDialog dialog, MainActivity activity, StoreApp storeApp, int action) {
        this.action = action;
        this.dialog = dialog;
        this.activity = activity;
        this.app = storeApp;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                AlertDialog dialog = this.dialog;
                MainActivity activity = this.activity;
                StoreApp app = this.app;
                int requestCode = MainActivity.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(app, "$app");
                // Closed first, so the dialog is gone before the download begins.
                dialog.dismiss();
                activity.startArchiveDownload(app);
                return;
            case 1:
                AlertDialog dialog2 = this.dialog;
                MainActivity activity2 = this.activity;
                StoreApp app2 = this.app;
                int requestCode2 = MainActivity.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(dialog2, "$dialog");
                Intrinsics.checkNotNullParameter(activity2, "this$0");
                Intrinsics.checkNotNullParameter(app2, "$app");
                dialog2.dismiss();
                activity2.startArchiveDownload(app2);
                return;
            case 2:
                AlertDialog dialog3 = this.dialog;
                MainActivity activity3 = this.activity;
                StoreApp app3 = this.app;
                int requestCode3 = MainActivity.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(dialog3, "$dialog");
                Intrinsics.checkNotNullParameter(activity3, "this$0");
                Intrinsics.checkNotNullParameter(app3, "$app");
                dialog3.dismiss();
                // ACTION_DELETE with a "package:" URI asks the system to uninstall that package.
                // The user confirms there.
                Intent intent = new Intent("android.intent.action.DELETE", Uri.parse("package:"
                        + app3.packageName));
                // NEW_TASK runs the uninstall screen in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                activity3.startActivity(intent);
                return;
            case 3:
                AlertDialog dialog4 = this.dialog;
                MainActivity activity4 = this.activity;
                StoreApp app4 = this.app;
                int requestCode4 = MainActivity.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(dialog4, "$dialog");
                Intrinsics.checkNotNullParameter(activity4, "this$0");
                Intrinsics.checkNotNullParameter(app4, "$app");
                dialog4.dismiss();
                activity4.launchApp(app4);
                return;
            default:
                AlertDialog dialog5 = this.dialog;
                MainActivity activity5 = this.activity;
                StoreApp app5 = this.app;
                int requestCode5 = MainActivity.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(dialog5, "$dialog");
                Intrinsics.checkNotNullParameter(activity5, "this$0");
                Intrinsics.checkNotNullParameter(app5, "$app");
                // Same uninstall flow as code 2.
                dialog5.dismiss();
                Uri uri = Uri.parse("package:"
                        + app5.packageName);
                Intent intent2 = new Intent("android.intent.action.DELETE", uri);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                activity5.startActivity(intent2);
                return;
        }
    }
}
