/*
 * MainActivity's package receiver: a package added, replaced or removed broadcast attaches the
 * installed versions to the loaded apps again and refilters the visible list, the way onResume
 * does. An empty list is left for the loaders.
 */
package app.store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melmetia.appstore.MainActivity;

public final class PackageChangeReceiver extends BroadcastReceiver {

    public final MainActivity activity;

    public PackageChangeReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        if (!activity.apps.isEmpty()) {
            activity.apps = AppRepositoryKt.attachInstalledVersions(activity, activity.apps);
            activity.refreshTexts();
        }
    }
}
