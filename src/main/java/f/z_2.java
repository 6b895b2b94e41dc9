/*
 * MainActivity's package receiver (code 1): a package added, replaced or removed broadcast attaches
 * the installed versions to the loaded apps again and refilters the visible list, the way onResume
 * does. An empty list is left for the loaders.
 */
package f;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melmetia.appstore.MainActivity;

import app.store.AppRepositoryKt;

public final class z_2 extends BroadcastReceiver {

    public final int code;

    public final Object target;

    public z_2(int code, Object target) {
        this.code = code;
        this.target = target;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        MainActivity mainActivity = (MainActivity) this.target;
        if (!mainActivity.apps.isEmpty()) {
            mainActivity.apps = AppRepositoryKt.attachInstalledVersions(mainActivity, mainActivity.apps);
            mainActivity.refreshTexts();
        }
    }
}
