/*
 * The list's commit callback: once the adapter has taken the submitted list, the empty view is set
 * again from that list, since submitList diffs off the main thread and the loading view may have
 * changed meanwhile. Shown only off the settings tab, with no rows and no loader.
 */
package app.store;

import android.view.View;

import com.melmetia.appstore.MainActivity;

import java.util.List;

public final class ListCommitCallback implements Runnable {

    public final MainActivity activity;

    public final List<StoreApp> list;

    public ListCommitCallback(MainActivity activity, List<StoreApp> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override // java.lang.Runnable
    public final void run() {
        boolean show = activity.currentTab != Section.THEMES && list.isEmpty()
                && activity.layoutLoading.getVisibility() != View.VISIBLE;
        activity.layoutEmpty.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
