/*
 * Routes a click on a row's control to one of three adapter callbacks, passing the row's StoreApp,
 * with the callback fixed by the action number given at construction.
 */
package app.store;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class AppActionClickListener implements View.OnClickListener {
    public final int action; // selects which adapter callback runs
    public final AppListAdapter owner;
    public final StoreApp app;

    public AppActionClickListener(AppListAdapter adapter, StoreApp app, int action) {
        this.action = action;
        this.owner = adapter;
        this.app = app;
    }

    @Override
    public final void onClick(View view) {
        StoreApp app = this.app;
        AppListAdapter adapter = this.owner;
        switch (this.action) {
            // Action 0 goes to onActionClick, actions 1 through 4 all go to onItemClick, and any
            // other value, negatives included, goes to onCancelClick.
            case 0:
                Intrinsics.checkNotNullParameter(adapter, "this$0");
                Intrinsics.checkNotNullParameter(app, "$app");
                adapter.onActionClick.invoke(app);
                return;
            case 1:
            case 2:
            case 3:
            case 4:
                Intrinsics.checkNotNullParameter(adapter, "this$0");
                Intrinsics.checkNotNullParameter(app, "$app");
                adapter.onItemClick.invoke(app);
                return;
            default:
                Intrinsics.checkNotNullParameter(adapter, "this$0");
                Intrinsics.checkNotNullParameter(app, "$app");
                adapter.onCancelClick.invoke(app);
                return;
        }
    }
}
