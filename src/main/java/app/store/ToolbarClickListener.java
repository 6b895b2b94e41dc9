/*
 * One click handler type shared by many views, with action choosing the behaviour: switching
 * sections, clearing or toggling the search box, opening the self-update dialog, reloading the
 * visible list, checking for updates, switching language, showing the theme dropdown, or opening
 * unknown-sources settings. When a view field a case needs is still null, z2.f_2.J1 is called with
 * the field's name and the case reaches throw null.
 */
package app.store;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ListPopupWindow;

import com.melmetia.appstore.MainActivity;

import java.util.Locale;

import kotlin.enums.EnumEntries;
import kotlin.jvm.internal.Intrinsics;

public final class ToolbarClickListener implements View.OnClickListener {

    /**
     * 0 archive, 1 themes, 11 discover; any value not matched by a case, including negatives and
     * values above 11, switches to installed.
     */
    public final int action;

    public final MainActivity activity;

    public ToolbarClickListener(MainActivity mainActivity, int i) {
        this.action = i;
        this.activity = mainActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i2 = 0;
        String str2 = "vi";
        MainActivity mainActivity = this.activity;
        switch (this.action) {
            case 0:
                int i3 = MainActivity.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.switchTab(Section.ARCHIVE);
                break;
            case 1:
                int i4 = MainActivity.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.switchTab(Section.THEMES);
                break;
            case 2:
                int i5 = MainActivity.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                TextView textView = mainActivity.etSearch;
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("etSearch");
                    throw null;
                }
                textView.setText("");
                break;
            case 3:
                int i6 = MainActivity.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                SelfUpdateInfo selfUpdateInfo = mainActivity.selfUpdateInfo;
                // Without fetched update info the click does nothing.
                if (selfUpdateInfo != null) {
                    mainActivity.showSelfUpdateDialog(selfUpdateInfo);
                    break;
                }
                break;
            case 4:
                int i7 = MainActivity.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                // Reloads the list of the visible tab; the first argument is true while that list
                // is still empty, and the second is always true here.
                if (mainActivity.currentTab == Section.ARCHIVE) {
                    mainActivity.loadArchive(mainActivity.archivedApps.isEmpty(), true);
                    break;
                } else {
                    mainActivity.loadApps(mainActivity.apps.isEmpty(), true);
                    break;
                }
            case 5:
                int i8 = MainActivity.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.checkForUpdates();
                break;
            // Actions 5 and 6 behave the same way.
            case 6:
                int i9 = MainActivity.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.checkForUpdates();
                break;
            case 7:
                int i10 = MainActivity.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                // From the themes tab, the search toggle first switches to discover.
                if (mainActivity.currentTab == Section.THEMES) {
                    mainActivity.switchTab(Section.DISCOVER);
                }
                View view2 = mainActivity.layoutSearchBox;
                if (view2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("layoutSearchBox");
                    throw null;
                }
                // Visibility 0 is VISIBLE and 8 is GONE: a shown box is hidden and its text
                // cleared, while a hidden box is shown and its field focused.
                boolean z = view2.getVisibility() == 0;
                View view3 = mainActivity.layoutSearchBox;
                if (view3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("layoutSearchBox");
                    throw null;
                }
                view3.setVisibility(z ? 8 : 0);
                if (z) {
                    EditText editText = mainActivity.etSearch;
                    if (editText == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("etSearch");
                        throw null;
                    }
                    editText.setText("");
                    break;
                } else {
                    EditText editText2 = mainActivity.etSearch;
                    if (editText2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("etSearch");
                        throw null;
                    }
                    editText2.requestFocus();
                    break;
                }
            case 8:
                int i11 = MainActivity.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                // Toggle between Vietnamese and English
                if (isVietnamese(mainActivity)) {
                    str2 = "en";
                }
                // apply updates the stored preferences in memory at once and writes them to disk
                // later. The adapter flag is then read again through G0, and the theme and texts
                // are re-applied.
                mainActivity.getSharedPreferences("nova_store_prefs", 0).edit().putString("lang", str2).apply();
                AppListAdapter appListAdapter = mainActivity.adapter;
                if (appListAdapter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("adapter");
                    throw null;
                }
                boolean isVietnamese = isVietnamese(mainActivity);
                // Comparing first means a.b() is called only when the language flag actually
                // changed.
                if (appListAdapter.vietnamese != isVietnamese) {
                    appListAdapter.vietnamese = isVietnamese;
                    appListAdapter.notifyDataSetChanged();
                }
                mainActivity.applyTheme(mainActivity.currentTheme);
                mainActivity.refreshTexts();
                break;
            case 9:
                int i12 = MainActivity.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                float f = mainActivity.getResources().getDisplayMetrics().density;
                // Resolves the display language. A stored "en" or "vi" is used as is; anything
                // else, including no value, becomes "vi" when o3.k_2.f2 matches the default
                // locale's language with "vi", and "en" otherwise.
                String string = mainActivity.getSharedPreferences("nova_store_prefs", 0).getString("lang", null);
                if (!Intrinsics.areEqual(string, "en") && !Intrinsics.areEqual(string, "vi")) {
                    if (!Locale.getDefault().getLanguage().startsWith("vi")) {
                        str2 = "en";
                    }
                    string = str2;
                }
                boolean showVietnamese = Intrinsics.areEqual(string, "vi");
                EnumEntries<AppTheme> themeList = ThemeRegistry.themes;
                ListPopupWindow dropdownPopup = new ListPopupWindow(mainActivity);
                View view4 = mainActivity.layoutThemeDropdown;
                if (view4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("layoutThemeDropdown");
                    throw null;
                }
                dropdownPopup.setAnchorView(view4);
                // e_3 takes the dropdown view's current width; getWidth returns 0 before the view
                // has been laid out.
                dropdownPopup.setWidth(view4.getWidth());
                dropdownPopup.setModal(true);
                // 6 dp in pixels, which is 12 px at density 2.0.
                dropdownPopup.setVerticalOffset((int) (6 * f));
                AppTheme currentTheme = mainActivity.currentTheme;
                // The background uses the current theme's surface and border colours with radius
                // 14 and stroke argument 1.
                dropdownPopup.setBackgroundDrawable(AppTheme.createBackground(currentTheme.surface, currentTheme.border, 14.0f, 1.0f, f));
                dropdownPopup.setAdapter(new ThemeListAdapter(themeList, mainActivity, f, showVietnamese));
                // The item click listener receives the same theme list and this popup instance.
                dropdownPopup.setOnItemClickListener(new ThemeItemClickListener(themeList, mainActivity, dropdownPopup));
                dropdownPopup.show();
                // The list view is read after g(); when it is null, no selection is made.
                ListView dropdownListView = dropdownPopup.getListView();
                if (dropdownListView != null) {
                    // indexOf gives -1 when the current theme is not in the list, and the
                    // selection then falls back to row 0.
                    int index = themeList.indexOf(mainActivity.currentTheme);
                    if (index >= 0) {
                        i2 = index;
                    }
                    dropdownListView.setSelection(i2);
                    dropdownListView.requestFocus();
                    break;
                }
                break;
            case 10:
                int i13 = MainActivity.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                // Any exception from opening the settings screen is shown as a long toast with its
                // message.
                try {
                    InstallCleanupKt.openUnknownSourcesSettings(mainActivity);
                } catch (Exception e) {
                    Toast.makeText(mainActivity, e.getMessage(), 1).show();
                }
                break;
            case 11:
                int i14 = MainActivity.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.switchTab(Section.DISCOVER);
                break;
            default:
                int i15 = MainActivity.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.switchTab(Section.INSTALLED);
                break;
        }
    }

    /**
     * The screen's language rule: a stored "vi" or "en" wins, anything else follows the device
     * locale. True for Vietnamese.
     */
    private static boolean isVietnamese(MainActivity mainActivity) {
        String lang = mainActivity.getSharedPreferences("nova_store_prefs", 0).getString("lang", null);
        if (!"en".equals(lang) && !"vi".equals(lang)) {
            lang = Locale.getDefault().getLanguage().startsWith("vi") ? "vi" : "en";
        }
        return "vi".equals(lang);
    }
}
