/*
 * Supplies the rows of the theme picker: each row shows one theme's colour swatch, its Vietnamese
 * or English name, and a check mark if it is the activity's current theme. Row background and text
 * colours come from the activity's current theme, while only the swatch uses the row's own theme,
 * so after a theme change every row follows it on its next redraw.
 */
package app.store;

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

    public ThemeListAdapter(EnumEntries<AppTheme> themeList, MainActivity mainActivity, float f, boolean z) {
        this.themes = themeList;
        this.activity = mainActivity;
        this.density = f;
        this.vietnamese = z;
    }

    @Override // android.widget.Adapter
    public final int getCount() {
        return this.themes.size();
    }

    @Override // android.widget.Adapter
    public final Object getItem(int i) {
        return (AppTheme) this.themes.get(i);
    }

    @Override // android.widget.Adapter
    public final long getItemId(int i) {
        return i;
    }

    @Override // android.widget.Adapter
    public final View getView(int i, View view, ViewGroup viewGroup) {
        AppTheme theme = (AppTheme) this.themes.get(i);
        MainActivity mainActivity = this.activity;
        // Reference comparison: only the exact object held in currentTheme is marked as selected.
        boolean z = theme == mainActivity.currentTheme;
        float f = this.density;
        LinearLayout linearLayout = new LinearLayout(mainActivity);
        linearLayout.setOrientation(0);
        linearLayout.setGravity(16);
        // Sizes are dp values scaled by density and truncated; at density 2.0 the row is at least
        // 112 px tall, with 28 px side and 24 px top and bottom padding.
        linearLayout.setMinimumHeight((int) (56 * f));
        int i2 = (int) (14 * f);
        int i3 = (int) (12 * f);
        linearLayout.setPadding(i2, i3, i2, i3);
        AppTheme currentTheme = mainActivity.currentTheme;
        // The selected row gets selectedColor, an accentColor border argument and stroke 1; every
        // other row gets surfaceColor, null and 0.
        int i4 = z ? currentTheme.surfaceFocused : currentTheme.surface;
        Integer valueOf = z ? Integer.valueOf(currentTheme.accent) : null;
        float f2 = z ? 1.0f : 0.0f;
        currentTheme.getClass();
        linearLayout.setBackground(AppTheme.createBackground(i4, valueOf, 12.0f, f2, f));
        View view2 = new View(mainActivity);
        // The swatch is 22 dp square (44 px at density 2.0) and sits 12 dp before the name.
        int i5 = (int) (22 * f);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(i5, i5);
        layoutParams.setMarginEnd((int) (12 * f));
        view2.setLayoutParams(layoutParams);
        view2.setBackground(AppTheme.createBackground(theme.background, theme.accent, 11.0f, 2.0f, f));
        TextView textView = new TextView(mainActivity);
        textView.setText(this.vietnamese ? theme.nameVi : theme.nameEn);
        textView.setTextSize(14.0f);
        MainActivity mainActivity2 = this.activity;
        textView.setTextColor(mainActivity2.currentTheme.textPrimary);
        if (z) {
            textView.setTypeface(textView.getTypeface(), 1);
        }
        // Width 0 with weight 1 gives the name all leftover width, which pushes the check mark to
        // the row's end.
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, -2, 1.0f);
        textView.setLayoutParams(layoutParams2);
        TextView textView2 = new TextView(mainActivity2);
        textView2.setText(z ? "✓" : "");
        textView2.setTextSize(14.0f);
        textView2.setTextColor(mainActivity2.currentTheme.accent);
        textView2.setTypeface(textView2.getTypeface(), 1);
        linearLayout.addView(view2);
        linearLayout.addView(textView);
        linearLayout.addView(textView2);
        return linearLayout;
    }
}
