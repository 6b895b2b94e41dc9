/*
 * Supplies the rows of the theme picker: each row shows one theme's colour swatch, its Vietnamese
 * or English name, and a check mark if it is the activity's current theme. Row background and text
 * colours come from the activity's current theme, while only the swatch uses the row's own theme,
 * so after a theme change every row follows it on its next redraw.
 */
package app.store;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmetia.appstore.MainActivity;

import kotlin.enums.EnumEntries;

public final class ThemeListAdapter extends BaseAdapter {

    public final EnumEntries<AppTheme> themes;

    public final MainActivity activity;

    public final float density;

    public final boolean vietnamese;

    public ThemeListAdapter(EnumEntries<AppTheme> themeList, MainActivity mainActivity, float density, boolean vietnamese) {
        this.themes = themeList;
        this.activity = mainActivity;
        this.density = density;
        this.vietnamese = vietnamese;
    }

    @Override // android.widget.Adapter
    public final int getCount() {
        return this.themes.size();
    }

    @Override // android.widget.Adapter
    public final Object getItem(int position) {
        return this.themes.get(position);
    }

    @Override // android.widget.Adapter
    public final long getItemId(int position) {
        return position;
    }

    @Override // android.widget.Adapter
    public final View getView(int position, View convertView, ViewGroup parent) {
        AppTheme theme = this.themes.get(position);
        MainActivity mainActivity = this.activity;
        // Reference comparison: only the exact object held in currentTheme is marked as selected.
        boolean selected = theme == mainActivity.currentTheme;
        float density = this.density;
        LinearLayout row = new LinearLayout(mainActivity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // Sizes are dp values scaled by density and truncated; at density 2.0 the row is at least
        // 112 px tall, with 28 px side and 24 px top and bottom padding.
        row.setMinimumHeight((int) (56 * density));
        int horizontalPadding = (int) (14 * density);
        int verticalPadding = (int) (12 * density);
        row.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        AppTheme currentTheme = mainActivity.currentTheme;
        // The selected row gets surfaceFocused, an accent border argument and stroke 1; every
        // other row gets surface, null and 0.
        int fill = selected ? currentTheme.surfaceFocused : currentTheme.surface;
        Integer stroke = selected ? Integer.valueOf(currentTheme.accent) : null;
        float strokeWidth = selected ? 1.0f : 0.0f;
        currentTheme.getClass();
        row.setBackground(AppTheme.createBackground(fill, stroke, 12.0f, strokeWidth, density));
        View swatch = new View(mainActivity);
        // The swatch is 22 dp square (44 px at density 2.0) and sits 12 dp before the name.
        int swatchSize = (int) (22 * density);
        LinearLayout.LayoutParams swatchParams = new LinearLayout.LayoutParams(swatchSize, swatchSize);
        swatchParams.setMarginEnd((int) (12 * density));
        swatch.setLayoutParams(swatchParams);
        swatch.setBackground(AppTheme.createBackground(theme.background, theme.accent, 11.0f, 2.0f, density));
        TextView nameView = new TextView(mainActivity);
        nameView.setText(this.vietnamese ? theme.nameVi : theme.nameEn);
        nameView.setTextSize(14.0f);
        nameView.setTextColor(mainActivity.currentTheme.textPrimary);
        if (selected) {
            nameView.setTypeface(nameView.getTypeface(), Typeface.BOLD);
        }
        // Width 0 with weight 1 gives the name all leftover width, which pushes the check mark to
        // the row's end.
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        nameView.setLayoutParams(nameParams);
        TextView checkView = new TextView(mainActivity);
        checkView.setText(selected ? "✓" : "");
        checkView.setTextSize(14.0f);
        checkView.setTextColor(mainActivity.currentTheme.accent);
        checkView.setTypeface(checkView.getTypeface(), Typeface.BOLD);
        row.addView(swatch);
        row.addView(nameView);
        row.addView(checkView);
        return row;
    }
}
