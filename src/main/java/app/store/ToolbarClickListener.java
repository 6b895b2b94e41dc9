/*
 * One click handler type shared by many views, with action choosing the behaviour: switching
 * sections, clearing or toggling the search box, opening the self-update dialog, reloading the
 * visible list, checking for updates, switching language, showing the theme dropdown, or opening
 * unknown-sources settings. When a view field a case needs is still null,
 * Intrinsics.throwUninitializedPropertyAccessException is called with the field's name and the case reaches throw null.
 */
package app.store;

import android.content.Context;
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

    public ToolbarClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int selectedRow = 0;
        String language = "vi";
        MainActivity mainActivity = this.activity;
        switch (this.action) {
            case 0:
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.switchTab(Section.ARCHIVE);
                break;
            case 1:
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.switchTab(Section.THEMES);
                break;
            case 2:
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                TextView searchField = mainActivity.etSearch;
                if (searchField == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("etSearch");
                    throw null;
                }
                searchField.setText("");
                break;
            case 3:
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                SelfUpdateInfo selfUpdateInfo = mainActivity.selfUpdateInfo;
                // Without fetched update info the click does nothing.
                if (selfUpdateInfo != null) {
                    mainActivity.showSelfUpdateDialog(selfUpdateInfo);
                    break;
                }
                break;
            case 4:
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
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.checkForUpdates();
                break;
            // Actions 5 and 6 behave the same way.
            case 6:
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.checkForUpdates();
                break;
            case 7:
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                // From the themes tab, the search toggle first switches to discover.
                if (mainActivity.currentTab == Section.THEMES) {
                    mainActivity.switchTab(Section.DISCOVER);
                }
                View searchBoxToCheck = mainActivity.layoutSearchBox;
                if (searchBoxToCheck == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("layoutSearchBox");
                    throw null;
                }
                // A VISIBLE box is set to GONE and its text cleared, while a hidden box is made
                // VISIBLE and its field focused.
                boolean searchShown = searchBoxToCheck.getVisibility() == View.VISIBLE;
                View searchBoxToToggle = mainActivity.layoutSearchBox;
                if (searchBoxToToggle == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("layoutSearchBox");
                    throw null;
                }
                searchBoxToToggle.setVisibility(searchShown ? View.GONE : View.VISIBLE);
                if (searchShown) {
                    EditText fieldToClear = mainActivity.etSearch;
                    if (fieldToClear == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("etSearch");
                        throw null;
                    }
                    fieldToClear.setText("");
                    break;
                } else {
                    EditText fieldToFocus = mainActivity.etSearch;
                    if (fieldToFocus == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("etSearch");
                        throw null;
                    }
                    fieldToFocus.requestFocus();
                    break;
                }
            case 8:
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                // Toggle between Vietnamese and English
                if (isVietnamese(mainActivity)) {
                    language = "en";
                }
                // apply updates the stored preferences in memory at once and writes them to disk
                // later. The adapter flag is then read again through isVietnamese, and the theme and texts
                // are re-applied.
                mainActivity.getSharedPreferences("nova_store_prefs", Context.MODE_PRIVATE).edit().putString("lang", language).apply();
                AppListAdapter appListAdapter = mainActivity.adapter;
                if (appListAdapter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("adapter");
                    throw null;
                }
                boolean isVietnamese = isVietnamese(mainActivity);
                // Comparing first means notifyDataSetChanged() is called only when the language flag actually
                // changed.
                if (appListAdapter.vietnamese != isVietnamese) {
                    appListAdapter.vietnamese = isVietnamese;
                    appListAdapter.notifyDataSetChanged();
                }
                mainActivity.applyTheme(mainActivity.currentTheme);
                mainActivity.refreshTexts();
                break;
            case 9:
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                float density = mainActivity.getResources().getDisplayMetrics().density;
                // Resolves the display language. A stored "en" or "vi" is used as is; anything
                // else, including no value, becomes "vi" when the default locale's language
                // starts with "vi", and "en" otherwise.
                String lang = mainActivity.getSharedPreferences("nova_store_prefs", Context.MODE_PRIVATE).getString("lang", null);
                if (!Intrinsics.areEqual(lang, "en") && !Intrinsics.areEqual(lang, "vi")) {
                    if (!Locale.getDefault().getLanguage().startsWith("vi")) {
                        language = "en";
                    }
                    lang = language;
                }
                boolean showVietnamese = Intrinsics.areEqual(lang, "vi");
                EnumEntries<AppTheme> themeList = ThemeRegistry.themes;
                ListPopupWindow dropdownPopup = new ListPopupWindow(mainActivity);
                View dropdownAnchor = mainActivity.layoutThemeDropdown;
                if (dropdownAnchor == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("layoutThemeDropdown");
                    throw null;
                }
                dropdownPopup.setAnchorView(dropdownAnchor);
                // setWidth takes the dropdown view's current width; getWidth returns 0 before the view
                // has been laid out.
                dropdownPopup.setWidth(dropdownAnchor.getWidth());
                dropdownPopup.setModal(true);
                // 6 dp in pixels, which is 12 px at density 2.0.
                dropdownPopup.setVerticalOffset((int) (6 * density));
                AppTheme currentTheme = mainActivity.currentTheme;
                // The background uses the current theme's surface and border colours with radius
                // 14 and stroke argument 1.
                dropdownPopup.setBackgroundDrawable(AppTheme.createBackground(currentTheme.surface, currentTheme.border, 14.0f, 1.0f, density));
                dropdownPopup.setAdapter(new ThemeListAdapter(themeList, mainActivity, density, showVietnamese));
                // The item click listener receives the same theme list and this popup instance.
                dropdownPopup.setOnItemClickListener(new ThemeItemClickListener(themeList, mainActivity, dropdownPopup));
                dropdownPopup.show();
                // The list view is read after show(); when it is null, no selection is made.
                ListView dropdownListView = dropdownPopup.getListView();
                if (dropdownListView != null) {
                    // indexOf gives -1 when the current theme is not in the list, and the
                    // selection then falls back to row 0.
                    int index = themeList.indexOf(mainActivity.currentTheme);
                    if (index >= 0) {
                        selectedRow = index;
                    }
                    dropdownListView.setSelection(selectedRow);
                    dropdownListView.requestFocus();
                    break;
                }
                break;
            case 10:
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                // Any exception from opening the settings screen is shown as a long toast with its
                // message.
                try {
                    InstallCleanupKt.openUnknownSourcesSettings(mainActivity);
                } catch (Exception e) {
                    Toast.makeText(mainActivity, e.getMessage(), Toast.LENGTH_LONG).show();
                }
                break;
            case 11:
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.switchTab(Section.DISCOVER);
                break;
            default:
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
        String lang = mainActivity.getSharedPreferences("nova_store_prefs", Context.MODE_PRIVATE).getString("lang", null);
        if (!"en".equals(lang) && !"vi".equals(lang)) {
            lang = Locale.getDefault().getLanguage().startsWith("vi") ? "vi" : "en";
        }
        return "vi".equals(lang);
    }
}
