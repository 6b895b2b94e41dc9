/*
 * The list's commit callback (code 3): once the adapter has taken the submitted list, the empty
 * view is set again from that list, since submitList diffs off the main thread and the loading
 * view may have changed meanwhile. Shown only off the settings tab, with no rows and no loader.
 */
package f;

import com.melmetia.appstore.MainActivity;

import java.util.List;

import app.store.Section;

public final class j0_2 implements Runnable {

    public final Object target;

    public final int code;

    public final Object list;

    public j0_2(Object target, int code, Object list) {
        this.target = target;
        this.code = code;
        this.list = list;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MainActivity mainActivity = (MainActivity) this.target;
        List committed = (List) this.list;
        boolean show = mainActivity.currentTab != Section.THEMES && committed.isEmpty()
                && mainActivity.layoutLoading.getVisibility() != 0;
        mainActivity.layoutEmpty.setVisibility(show ? 0 : 8);
    }
}
