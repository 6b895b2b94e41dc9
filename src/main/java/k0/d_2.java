/*
 * Pull-to-refresh on the list: reloads the visible tab through the refresh button's own handler
 * (ToolbarClickListener action 4). A pull during a running load is dropped by
 * loadApps/loadArchive; that load ends the spinner.
 */
package k0;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melmetia.appstore.MainActivity;

import app.store.ToolbarClickListener;

public final class d_2 implements SwipeRefreshLayout.OnRefreshListener {

    public final MainActivity activity;

    public d_2(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
    public final void onRefresh() {
        new ToolbarClickListener(this.activity, 4).onClick(this.activity.btnRefresh);
    }
}
