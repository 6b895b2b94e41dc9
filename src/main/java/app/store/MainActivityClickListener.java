/*
 * Handles clicks for the main activity, choosing the behaviour by the action code given at
 * construction. Code 0 reloads the app list, code 1 saves a language choice and updates the
 * adapter, codes 2 to 5 set the list filter and refresh, and code 6 clears the search field. Any
 * other code starts a self-update job, but only when update info exists and no earlier job is
 * still active. Every branch reads and writes fields on the shared MainActivity.
 */
package app.store;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import async.Job;

import com.melmetia.appstore.MainActivity;

import common.KotlinUtils;

import java.util.Locale;

import text.StringUtils;

public final class MainActivityClickListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public MainActivityClickListener(MainActivity mainActivity, int i) {
        this.action = i;
        this.activity = mainActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Language codes used below: str starts as "vi", and "en" also serves as the locale
        // fallback in the self-update branch.
        String str = "vi";
        String lang = "en";
        switch (this.action) {
            case 0:
                MainActivity mainActivity = this.activity;
                int i = MainActivity.REQUEST_CODE_DEFAULT;
                KotlinUtils.checkNotNullParameter(mainActivity, "this$0");
                // loadApps receives true only while the apps list is still empty.
                mainActivity.loadApps(mainActivity.apps.isEmpty());

                return;
            case 1:
                MainActivity mainActivity2 = this.activity;
                int requestCode2 = MainActivity.REQUEST_CODE_DEFAULT;
                KotlinUtils.checkNotNullParameter(mainActivity2, "this$0");
                // Stores "en" when isEnglish reports true for the activity, and "vi" otherwise.
                if (KotlinUtils.isEnglish(mainActivity2)) {
                    str = lang;
                }
                // Writes to the preference file app_store_prefs in mode 0 (private), under the key
                // lang. apply() saves in the background without blocking the click.
                mainActivity2.getSharedPreferences("app_store_prefs", 0)
                        .edit()
                        .putString("lang", str)
                        .apply();

                AppListAdapter appListAdapter = mainActivity2.adapter;
                // adapter is a lateinit property; if it was never set, this branch throws
                // UninitializedPropertyAccessException after the preference has already been
                // saved.
                if (appListAdapter != null) {
                    boolean isVi = KotlinUtils.isEnglish(mainActivity2);
                    // The adapter's isVietnamese flag takes a fresh isEnglish result, and
                    // observers are notified only when the value actually changed, so an unchanged
                    // flag causes no list redraw.
                    if (appListAdapter.isVietnamese != isVi) {
                        appListAdapter.isVietnamese = isVi;
                        appListAdapter.observable.notifyChanged();
                    }
                    mainActivity2.refreshUi();
                    return;
                }
                KotlinUtils.throwUninitializedPropertyAccessException("adapter");
                throw null;

            case 2:
                MainActivity mainActivity3 = this.activity;
                int requestCode3 = MainActivity.REQUEST_CODE_DEFAULT;
                KotlinUtils.checkNotNullParameter(mainActivity3, "this$0");
                // Cases 2 to 5 differ only in the AppFilter value they store before calling
                // refreshUi.
                mainActivity3.filter = AppFilter.ALL;
                mainActivity3.refreshUi();

                return;
            case 3:
                MainActivity mainActivity4 = this.activity;
                int requestCode4 = MainActivity.REQUEST_CODE_DEFAULT;
                KotlinUtils.checkNotNullParameter(mainActivity4, "this$0");
                mainActivity4.filter = AppFilter.UPDATES;
                mainActivity4.refreshUi();

                return;
            case 4:
                MainActivity mainActivity5 = this.activity;
                int requestCode5 = MainActivity.REQUEST_CODE_DEFAULT;
                KotlinUtils.checkNotNullParameter(mainActivity5, "this$0");
                mainActivity5.filter = AppFilter.INSTALLED;
                mainActivity5.refreshUi();

                return;
            case 5:
                MainActivity mainActivity6 = this.activity;
                int requestCode6 = MainActivity.REQUEST_CODE_DEFAULT;
                KotlinUtils.checkNotNullParameter(mainActivity6, "this$0");
                mainActivity6.filter = AppFilter.TV;
                mainActivity6.refreshUi();

                return;
            case 6:
                MainActivity mainActivity7 = this.activity;
                int requestCode7 = MainActivity.REQUEST_CODE_DEFAULT;
                KotlinUtils.checkNotNullParameter(mainActivity7, "this$0");
                TextView textView = mainActivity7.etSearch;
                // etSearch is lateinit too, so a view that was never bound throws instead of being
                // cleared.
                if (textView != null) {
                    textView.setText("");
                    return;
                } else {
                    KotlinUtils.throwUninitializedPropertyAccessException("etSearch");
                    throw null;
                }
            default:
                MainActivity mainActivity8 = this.activity;
                int requestCode8 = MainActivity.REQUEST_CODE_DEFAULT;
                KotlinUtils.checkNotNullParameter(mainActivity8, "this$0");
                SelfUpdateInfo updateInfo = mainActivity8.selfUpdateInfo;

                // Nothing happens without update info. A job that exists and is still active also
                // blocks a new start, so repeated taps run at most one self-update job at a time.
                if (updateInfo != null) {
                    Job job = mainActivity8.selfUpdateJob;
                    if (!(job != null && job.isActive())) {
                        SharedPreferences preferences = mainActivity8
                                .getSharedPreferences("app_store_prefs", 0);

                        String lang2 = preferences.getString("lang", null);
                        String str2;
                        // A stored "en" or "vi" wins. Anything else, including no stored value,
                        // falls back to the device locale: "vi" for Vietnamese in any case,
                        // otherwise "en".
                        if (KotlinUtils.areEqual(lang2, "en") || KotlinUtils.areEqual(lang2, "vi")) {
                            str2 = lang2;
                        } else {
                            String language = Locale.getDefault().getLanguage();
                            str2 = StringUtils.equalsIgnoreCase(language, "vi") ? "vi" : lang;
                        }
                        boolean vietnamese = KotlinUtils.areEqual(str2, "vi");

                        SelfUpdateJob selfUpdateJob = new SelfUpdateJob(
                                mainActivity8,
                                updateInfo,
                                vietnamese,
                                null);

                        // The returned job is kept in selfUpdateJob, so the active check above can
                        // see it on the next tap.
                        Job job2 = KotlinUtils.launch(KotlinUtils.lifecycleScope(mainActivity8), null, selfUpdateJob, 3);
                        mainActivity8.selfUpdateJob = job2;
                    }
                }

                return;
        }
    }
}
