/*
 * Pull-to-refresh on the list: reloads the visible tab through the refresh button's own handler
 * (ToolbarClickListener action 4). A pull during a running load is dropped by
 * loadApps/loadArchive; that load ends the spinner.
 */
package app.store;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melmetia.appstore.MainActivity;

public final class PullToRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    public final MainActivity activity;

    public PullToRefreshListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override // androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
    public final void onRefresh() {
        new ToolbarClickListener(activity, 4).onClick(activity.btnRefresh);
    }
}
