/*
 * Dialog button handler that starts the APK download for the captured app on the activity; the
 * button index is ignored, so any button it is attached to triggers the download.
 */
package app.store;

import android.content.DialogInterface;

import com.melmetia.appstore.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class InstallClickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public final StoreApp app;

    public InstallClickListener(MainActivity mainActivity, StoreApp storeApp) {
        this.activity = mainActivity;
        this.app = storeApp;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = MainActivity.DEFAULT_MODE;
        MainActivity mainActivity = this.activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        StoreApp storeApp = this.app;
        Intrinsics.checkNotNullParameter(storeApp, "$app");
        mainActivity.startApkDownload(storeApp);
    }
}
