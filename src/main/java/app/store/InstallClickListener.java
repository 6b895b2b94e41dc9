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

    public InstallClickListener(MainActivity activity, StoreApp app) {
        this.activity = activity;
        this.app = app;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intrinsics.checkNotNullParameter(app, "$app");
        activity.startApkDownload(app);
    }
}
