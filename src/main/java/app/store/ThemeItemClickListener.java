/*
 * Handles a tap on a theme entry by saving the chosen theme's id to the activity's preferences,
 * applying the theme to the activity at once, and then dismissing the popup.
 */
package app.store;

import android.view.View;
import android.widget.AdapterView;

import com.melmetia.appstore.MainActivity;

import j.m2_2;

public final class ThemeItemClickListener implements AdapterView.OnItemClickListener {
    public final c3.a_2 themes; // list of AppTheme
    public final MainActivity activity;
    public final m2_2 popup;

    public ThemeItemClickListener(c3.b_2 themes, MainActivity activity, m2_2 popup) {
        this.themes = themes;
        this.activity = activity;
        this.popup = popup;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        c3.a_2 list = this.themes;
        MainActivity activity = this.activity;
        m2_2 popup = this.popup;
        int defaultMode = MainActivity.DEFAULT_MODE;
        z2.f_2.B(list, "$themes");
        z2.f_2.B(activity, "this$0");
        z2.f_2.B(popup, "$popup");

        // The position is used directly as an index into themes, and the cast expects every entry
        // to be an AppTheme.
        AppTheme theme = (AppTheme) ((c3.b_2) list).get(position);
        z2.f_2.B(theme, "theme");

        // Mode 0 opens a private preferences file, and apply() queues the write asynchronously
        // instead of waiting for it.
        activity.getSharedPreferences("store_prefs", 0)
                .edit()
                .putString("store_theme", theme.id)
                .apply();

        activity.applyTheme(theme);
        popup.dismiss();
    }
}
