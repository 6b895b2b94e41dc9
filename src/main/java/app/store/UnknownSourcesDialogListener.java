/*
 * Handles buttons of a dialog about installing from unknown sources, acting on the activity passed
 * in. The behaviour follows the action code fixed at construction, not the which argument the
 * dialog supplies.
 */
package app.store;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.melmetia.appstore.MainActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Dialog button handler. Action 0 opens this app's unknown-sources settings. Any other code drops
 * pendingInstallFile.
 */
public final class UnknownSourcesDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public UnknownSourcesDialogListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (action) {
            case 0:
                Intrinsics.checkNotNullParameter(activity, "this$0");

                try {
                    // Below API 26 nothing is opened, since the per-app screen reached by
                    // ACTION_MANAGE_UNKNOWN_APP_SOURCES only exists from Android 8.0.
                    if (Build.VERSION.SDK_INT >= 26) {
                        // The package: URI built from this app's own package name opens the
                        // settings entry for this app.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);
                    }
                } catch (Exception e) {
                    // If starting the activity throws, for example ActivityNotFoundException on a
                    // device without that screen, the exception message is shown as a long toast
                    // instead of crashing.
                    CharSequence message = e.getMessage();
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }
                return;
            default:
                Intrinsics.checkNotNullParameter(activity, "this$0");

                // Clearing pendingInstallFile forgets the APK that was waiting for permission.
                activity.pendingInstallFile = null;

                return;
        }
    }
}
