/*
 * The "Uninstall & Install" button of the older-version dialog. It remembers the archive APK and
 * its package as the activity's pending pair, then asks Android to uninstall the installed version;
 * onResume installs the remembered file once the uninstall went through, and a cancelled uninstall
 * clears the pair in onActivityResult.
 */
package app.store;

import android.content.DialogInterface;

import com.melmetia.appstore.MainActivity;

import java.io.File;

public final class DowngradeConfirmListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public final File apkFile;

    public final String packageName;

    public DowngradeConfirmListener(MainActivity activity, File apkFile, String packageName) {
        this.activity = activity;
        this.apkFile = apkFile;
        this.packageName = packageName;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.activity.pendingArchiveFile = this.apkFile;
        this.activity.pendingArchivePackage = this.packageName;
        this.activity.uninstallPackage(this.packageName);
    }
}
