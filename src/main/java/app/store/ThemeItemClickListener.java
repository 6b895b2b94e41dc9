/*
 * Handles a tap on a theme entry by saving the chosen theme's id to the activity's preferences,
 * applying the theme to the activity at once, and then dismissing the popup.
 */
package app.store;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.melmetia.appstore.MainActivity;

import androidx.appcompat.widget.ListPopupWindow;

import kotlin.enums.EnumEntries;
import kotlin.jvm.internal.Intrinsics;

public final class ThemeItemClickListener implements AdapterView.OnItemClickListener {
    public final EnumEntries<AppTheme> themes; // list of AppTheme
    public final MainActivity activity;
    public final ListPopupWindow popup;

    public ThemeItemClickListener(EnumEntries<AppTheme> themes, MainActivity activity, ListPopupWindow popup) {
        this.themes = themes;
        this.activity = activity;
        this.popup = popup;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        EnumEntries<AppTheme> themes = this.themes;
        MainActivity activity = this.activity;
        ListPopupWindow popup = this.popup;
        Intrinsics.checkNotNullParameter(themes, "$themes");
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intrinsics.checkNotNullParameter(popup, "$popup");

        // The position is used directly as an index into themes, and the cast expects every entry
        // to be an AppTheme.
        AppTheme theme = themes.get(position);
        Intrinsics.checkNotNullParameter(theme, "theme");

        // MODE_PRIVATE opens a private preferences file, and apply() queues the write asynchronously
        // instead of waiting for it.
        activity.getSharedPreferences("store_prefs", Context.MODE_PRIVATE)
                .edit()
                .putString("store_theme", theme.id)
                .apply();

        activity.applyTheme(theme);
        popup.dismiss();
    }
}
