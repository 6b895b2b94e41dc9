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
 * pendingApk.
 */
public final class UnknownSourcesDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public UnknownSourcesDialogListener(MainActivity activity, int i) {
        this.action = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (action) {
            case 0:
                MainActivity activity = this.activity;
                int i2 = MainActivity.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(activity, "this$0");

                try {
                    // The per-app settings screen exists only from API 26. On older releases this
                    // button does nothing.
                    if (Build.VERSION.SDK_INT >= 26) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);
                    }
                } catch (Exception e) {
                    // If the settings screen can't be started, the exception message is shown as a
                    // long toast instead of crashing.
                    CharSequence message = e.getMessage();
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }
                return;
            default:
                MainActivity activity2 = this.activity;
                int i3 = MainActivity.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(activity2, "this$0");

                // Clearing pendingApk forgets the APK that was waiting for permission.
                activity2.pendingInstallFile = null;

                return;
        }
    }
}
