/*
 * Pull-to-refresh on the list: reloads the visible tab the way the refresh button does, asking
 * the server again and showing the full-screen loader only while that tab's list is empty. A pull
 * during a running load is dropped by loadApps/loadArchive; that load ends the spinner.
 */
package k0;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melmetia.appstore.MainActivity;

import app.store.Section;

public final class d_2 implements SwipeRefreshLayout.OnRefreshListener {

    public final MainActivity activity;

    public d_2(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
    public final void onRefresh() {
        MainActivity mainActivity = this.activity;
        if (mainActivity.currentTab == Section.ARCHIVE) {
            mainActivity.loadArchive(mainActivity.archivedApps.isEmpty(), true);
        } else {
            mainActivity.loadApps(mainActivity.apps.isEmpty(), true);
        }
    }
}
