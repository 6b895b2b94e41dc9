package com.melmetia.appstore;

import static com.melmetia.appstore.StartStore.allowInstalls;
import static com.melmetia.appstore.StartStore.installPackage;
import static com.melmetia.appstore.StartStore.loaded;
import static com.melmetia.appstore.StartStore.offline;
import static com.melmetia.appstore.StartStore.online;
import static com.melmetia.appstore.StartStore.screenTexts;
import static com.melmetia.appstore.StartStore.startStub;
import static com.melmetia.appstore.StartStore.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.UiModeManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import app.store.AppTheme;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.StoreStub;

/** One test per job of the screen beside the installs, each as a user plays it against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h733dp-xxhdpi")
public class StoreJobsTest {
    private StoreStub stub;
    /**
     * Kept so a test can drive lifecycle steps, such as pause and resume, on the same activity
     * that launch built.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // startStub writes the repository and archive system properties, so they must be set
        // before launch builds the activity.
        stub = startStub();
        online();
        allowInstalls(true);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private MainActivity launch() {
        // setup() runs the activity through create, start, resume and becoming visible, so its
        // first tab load has already begun.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Fails the test if the first tab shows neither cards nor the empty view within
        // waitUntil's 20 s.
        assertTrue(waitUntil(() -> loaded(activity)));
        return activity;
    }

    /** The texts of the cards on screen, one line per card, once {@code count} cards show. */
    private static List<String> rows(MainActivity activity, int count) {
        List<String> rows = new ArrayList<>();
        // The lambda rebuilds the row texts on every poll, so the list returned is the last screen
        // seen. It only stops early when no refresh is running and both the adapter and the
        // laid-out children number exactly count.
        waitUntil(() -> {
            rows.clear();
            for (int i = 0; i < activity.rvApps.getChildCount(); i++) {
                rows.add(String.join(" | ", screenTexts(activity.rvApps.getChildAt(i))));
            }
            return !activity.isRefreshing && activity.adapter.getItemCount() == count && rows.size() == count;
        });
        // waitUntil's timeout is ignored above; this assertion is what fails, with the collected
        // row texts as its message, when the cards never settle at count.
        assertEquals(rows.toString(), count, rows.size());
        return rows;
    }

    private static void expectToast(String text) {
        // Compares the latest toast exactly, so a different message or extra words fail; the
        // message shows the toast actually seen.
        assertTrue("toast " + text + " but was " + ShadowToast.getTextOfLatestToast(),
                waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast())));
    }

    private static String dialogTexts(Dialog dialog) {
        return String.join(" | ", screenTexts(dialog.getWindow().getDecorView()));
    }

    private static AlertDialog shownDialog() {
        // Polls until a dialog is both created and showing; the cast throws when the latest dialog
        // is not an AlertDialog.
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void openStore_restoresThemeAndLanguage_toastsPerSource_forcedUpdateDialog() throws Exception {
        // Theme and language live in two different preference files. Both are written with
        // commit() before launch, so onCreate reads them synchronously.
        RuntimeEnvironment.getApplication().getSharedPreferences("store_prefs", 0).edit().putString("store_theme", AppTheme.SAKURA.id).commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("nova_store_prefs", 0).edit().putString("lang", "vi").commit();
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The active NetworkInfo is saved before offline() clears it, so the later step can
        // restore it.
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        stub.stop();
        offline();
        MainActivity activity = launch();
        assertEquals(AppTheme.SAKURA, activity.currentTheme);
        assertEquals("Hoa anh đào", activity.tvThemeSelected.getText().toString());
        assertEquals("Khám phá", activity.tvNavDiscover.getText().toString());
        expectToast("Chưa có dữ liệu đã tải. Kết nối mạng rồi làm mới.");
        assertEquals("Chưa có dữ liệu trên máy", activity.tvEmptyTitle.getText().toString());

        stub = startStub();
        shadowOf(cm).setActiveNetworkInfo(wifi);
        online();
        activity.btnRefresh.performClick();
        expectToast("Đã làm mới • 4 ứng dụng");
        // each card shows its app merged with its version.json
        assertEquals("ReelCast | Truyền phát Video & Cast · v1.2.2 · 3.2 KB | Tải về | "
                + "Truyền phát Facebook Reels và Video lên Xiaomi TV, Android TV và Chromecast chất lượng HD chỉ 1 chạm.",
                rows(activity, 4).get(0));
        // The card shows only a summary; the changelog from version.json is checked on the model
        // list itself.
        assertTrue(activity.apps.get(0).changelog.startsWith("Smoother casting"));

        // offline: the last saved catalog, whose saved store version.json now says the update is forced
        stub.stop();
        offline();
        // Edits the saved copies in files/versions. Only the file that mentions
        // AppStore-latest.apk changes: forceUpdate goes from false to true whatever the spacing,
        // e.g. "forceUpdate" : false becomes "forceUpdate": true.
        File[] saved = new File(activity.getFilesDir(), "versions").listFiles();
        for (File file : saved) {
            String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            if (json.contains("AppStore-latest.apk")) Files.write(file.toPath(), json.replaceAll("\"forceUpdate\"\\s*:\\s*false", "\"forceUpdate\": true").getBytes(StandardCharsets.UTF_8));
        }
        // Refreshing while offline must fall back to the saved catalog, still four cards, and show
        // the now-forced store update.
        activity.btnRefresh.performClick();
        expectToast("Offline • đang hiện dữ liệu tải thành công gần nhất");
        assertEquals(4, rows(activity, 4).size());
        AlertDialog dialog = shownDialog();
        assertTrue(dialogTexts(dialog), dialogTexts(dialog).startsWith("Bắt buộc cập nhật Nova Market | v1.6.7 → v1.6.8 • 3.2 KB"));
        assertFalse(dialogTexts(dialog).contains("Để sau"));
        // A forced update offers no later button, and back press must leave the dialog showing.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void tabs_filterAndExplainEmptyLists() {
        // Installed with a launcher entry, so the Installed tab lists exactly this app and its
        // card offers Open.
        installPackage("com.mytv.dimmer", "1.5", 6, true);
        MainActivity activity = launch();
        assertEquals(4, rows(activity, 4).size());
        activity.navInstalled.performClick();
        assertTrue(rows(activity, 1).get(0).startsWith("TV Dimmer | Anti-Glare Overlay & Live HUD · v1.5 · 3.2 KB | Open"));
        activity.navThemes.performClick();
        // The Themes tab swaps the list container out for the appearance settings.
        assertEquals(View.GONE, activity.swipeRefresh.getVisibility());
        assertEquals(View.VISIBLE, activity.layoutAppearance.getVisibility());
        stub.stop();
        activity.navArchive.performClick();
        // Also waits for the refresh to end; loaded alone could hold while the failing load is
        // still running.
        assertTrue(waitUntil(() -> loaded(activity) && !activity.isRefreshing));
        assertEquals(View.VISIBLE, activity.layoutEmpty.getVisibility());
        assertEquals("No saved data yet", activity.tvEmptyTitle.getText().toString());
        assertEquals("Connect to the internet and refresh. Successful downloads are saved for offline use.", activity.tvEmptySub.getText().toString());
        activity.navDiscover.performClick();
        assertEquals(4, rows(activity, 4).size());
        assertEquals(View.GONE, activity.layoutEmpty.getVisibility());
    }

    @Test
    public void search_filtersByNamePackageCategoryDescription_clearAndTabSwitchEmptyIt() {
        MainActivity activity = launch();
        activity.btnSearchToggle.performClick();
        assertEquals(View.VISIBLE, activity.layoutSearchBox.getVisibility());
        // Each query matches a different field. A name gives one card, the shared package prefix
        // "com.mytv" three of four, and "e2ee" and "panel banding" a description.
        activity.etSearch.setText("Clipboard");
        assertTrue(rows(activity, 1).get(0).startsWith("Sync Clipboard"));
        activity.etSearch.setText("com.mytv");
        assertEquals(3, rows(activity, 3).size());
        activity.etSearch.setText("e2ee");
        assertTrue(rows(activity, 1).get(0).startsWith("Sync Clipboard"));
        activity.etSearch.setText("panel banding");
        assertTrue(rows(activity, 1).get(0).startsWith("TV Dimmer"));
        // The clear button shows only while the query is non-empty; clearing restores all four
        // cards.
        assertEquals(View.VISIBLE, activity.btnClearSearch.getVisibility());
        activity.btnClearSearch.performClick();
        assertEquals("", activity.etSearch.getText().toString());
        assertEquals(View.GONE, activity.btnClearSearch.getVisibility());
        assertEquals(4, rows(activity, 4).size());
        activity.etSearch.setText("reelcast");
        assertEquals(1, rows(activity, 1).size());
        // Switching tabs empties the query and hides the search box.
        activity.navInstalled.performClick();
        assertEquals("", activity.etSearch.getText().toString());
        assertEquals(View.GONE, activity.layoutSearchBox.getVisibility());
    }

    @Test
    public void refresh_buttonAndPull_reloadVisibleTab_refreshDuringLoadDropped() {
        MainActivity activity = launch();
        // Waits for the first cards before pulling, so the pull's toast is the first one counted.
        rows(activity, 4);
        pullDown(activity);
        expectToast("Refreshed • 4 apps");
        assertEquals(1, ShadowToast.shownToastCount());
        // The first click starts a refresh, and the second arrives while it runs. The later toast
        // count of 2 (pull plus one refresh) shows the second click was dropped rather than
        // queued.
        activity.btnRefresh.performClick();
        assertTrue(activity.isRefreshing);
        activity.btnRefresh.performClick();
        rows(activity, 4);
        rows(activity, 4);
        // Runs the looper for 1.5 s of real time, so a late toast from a queued refresh would be
        // counted before the check.
        long settled = System.currentTimeMillis() + 1500;
        waitUntil(() -> System.currentTimeMillis() > settled);
        assertEquals(2, ShadowToast.shownToastCount());
        activity.navArchive.performClick();
        rows(activity, 3);
        // Refresh on the Archive tab reloads that tab and toasts with the archive's own wording
        // and count.
        activity.btnRefresh.performClick();
        expectToast("Archive refreshed • 3 APKs");
    }

    /** A finger pulling the list down by half the screen. */
    private static void pullDown(MainActivity activity) {
        View view = activity.swipeRefresh;
        // DOWN at y=100, ten MOVE steps 100 px and 10 ms apart, then UP at y=1100 after 120 ms: a
        // 1000 px drag.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 100 + i * 100, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 1100, 0));
        // Robolectric runs the spinner's view animation without telling the view it ended; the
        // device would, and the spinner then calls the refresh listener.
        try {
            // View.onAnimationEnd is protected, so it is called by reflection after setAccessible.
            Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            ViewGroup swipe = (ViewGroup) view;
            // The spinner is whichever of the first two children of the swipe layout is not the
            // list.
            end.invoke(swipe.getChildAt(swipe.getChildAt(0) == activity.rvApps ? 1 : 0));
        } catch (ReflectiveOperationException e) {
            // Turns a missing or failing method into a test failure rather than a silent skip.
            throw new AssertionError(e);
        }
    }

    @Test
    public void archive_listsApks_reloadsEvery15sWhileOpen() {
        MainActivity activity = launch();
        activity.navArchive.performClick();
        List<String> rows = rows(activity, 3);
        assertTrue(rows.get(0), rows.get(0).startsWith("ReelCast | APK Archive · v1.2.1 · 3 KB | Install APK"));
        assertTrue(rows.get(2), rows.get(2).startsWith("TV Dimmer | APK Archive · v1.4 · 3 KB | Install APK"));
        // Checks the parsed archive entries, not just the card text: the first needs API 26, and
        // the third has version code 5, matching its file name dimmer_1.4-5.apk.
        assertEquals(26, activity.archivedApps.get(0).minSdkVersion);
        assertEquals(5, activity.archivedApps.get(2).latestVersionCode);
        // Clears earlier toasts so expectToast can only match the one from the timed reload.
        ShadowToast.reset();
        stub.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        expectToast("Offline • showing the last successful Archive download");
        assertEquals(3, rows(activity, 3).size());
    }

    @Test
    public void appDetails_catalogAndArchiveDialogs() {
        // An older installed version, without a launcher entry, makes the detail dialog offer an
        // update and Uninstall.
        installPackage("com.mytv.reelcast", "1.2.1", 29, false);
        MainActivity activity = launch();
        rows(activity, 4);
        activity.rvApps.getChildAt(0).performClick();
        AlertDialog dialog = shownDialog();
        assertEquals("ReelCast | com.mytv.reelcast | Latest: v1.2.2 (3.2 KB)\nInstalled: v1.2.1\nAndroid 7.0+ • 05/12/2026"
                + " | Cast Facebook Reels and videos directly to Xiaomi TV, Android TV, and Chromecast in HD with 1 tap."
                + " | Google Cast  •  In-app Player  •  OTA Updates | Release Notes"
                + " | Smoother casting to Android TV and Chromecast; the in-app player resumes where you left off."
                + " | Update to v1.2.2 | Uninstall | Close", dialogTexts(dialog));
        // Besides the texts, the icon view must have received a drawable.
        assertNotNull(((android.widget.ImageView) dialog.findViewById(R.id.ivDetailIcon)).getDrawable());
        dialog.dismiss();
        activity.navArchive.performClick();
        rows(activity, 3);
        activity.rvApps.getChildAt(2).performClick();
        AlertDialog archive = shownDialog();
        // An archive card opens a smaller dialog: the APK file name, its size and a download
        // action.
        assertEquals("TV Dimmer | com.mytv.dimmer_1.4-5.apk\n3 KB | Close | Download & Install", dialogTexts(archive));
    }

    @Test
    public void settings_themePicker_language_permissionCard() {
        // Installs are disallowed before launch, so the permission card starts as Not granted.
        allowInstalls(false);
        MainActivity activity = launch();
        activity.navThemes.performClick();
        activity.layoutThemeDropdown.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The picker is a popup window; its ListView is found by searching its content view.
        ListView list = findList(popup.getContentView());
        assertEquals(AppTheme.values().length, list.getAdapter().getCount());
        // The adapter count is known at once, but rows exist only after layout, so the test waits
        // for all children.
        waitUntil(() -> list.getChildCount() == AppTheme.values().length);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) names.add(String.join(" ", screenTexts(list.getChildAt(i))));
        // Position 4 must be Sakura before the click below relies on it, so a changed theme order
        // fails here.
        assertTrue(names.toString(), names.get(4).contains("Sakura"));
        list.performItemClick(list.getChildAt(4), 4, 4);
        assertEquals("Sakura", activity.tvThemeSelected.getText().toString());
        // Applying the theme paints the root with its background colour and saves its id under
        // store_theme.
        assertEquals(AppTheme.SAKURA.background, ((android.graphics.drawable.ColorDrawable) activity.rootContainer.getBackground()).getColor());
        assertEquals("sakura", activity.getSharedPreferences("store_prefs", 0).getString("store_theme", null));
        assertFalse(popup.isShowing());

        // The toggle relabels itself, the tab names and the selected theme name.
        activity.btnLangToggle.performClick();
        assertEquals("Tiếng Việt", activity.btnLangToggle.getText().toString());
        assertEquals("Cài đặt", activity.tvNavThemes.getText().toString());
        assertEquals("Hoa anh đào", activity.tvThemeSelected.getText().toString());
        activity.btnLangToggle.performClick();
        assertEquals("Settings", activity.tvNavThemes.getText().toString());

        assertEquals("Not granted", activity.tvPermissionBadge.getText().toString());
        activity.btnGrantPermission.performClick();
        // Granting sends the user to the unknown-sources settings for this package.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, intent.getAction());
        assertEquals("package:com.melmetia.appstore", intent.getDataString());
        allowInstalls(true);
        // The badge is read again on resume, so after the permission changes it shows Granted and
        // hides the button.
        controller.pause().resume();
        assertEquals("Granted", activity.tvPermissionBadge.getText().toString());
        assertEquals(View.GONE, activity.btnGrantPermission.getVisibility());
    }

    /**
     * Depth-first search; returns the first ListView in tree order, or null when none exists.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void checkForUpdates_dialogFromButtonAndPill_latestAndFailureToasts() throws IOException {
        MainActivity activity = launch();
        activity.navThemes.performClick();
        activity.btnCheckUpdates.performClick();
        AlertDialog dialog = shownDialog();
        assertEquals("Update Available | v1.6.7 → v1.6.8 • 3.2 KB | Archive tab reloads while open; downloads resume after "
                + "granting the install permission. | Later | Update Now", dialogTexts(dialog));
        // Later closes the dialog, and the button keeps its Check now label.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> !dialog.isShowing());
        assertEquals("Check now", activity.btnCheckUpdates.getText().toString());
        // Forgets the closed dialog, so the next shownDialog can only see the one opened from the
        // version pill.
        ShadowDialog.reset();
        activity.tvStoreVersion.performClick();
        assertTrue(dialogTexts(shownDialog()).startsWith("Update Available | v1.6.7 → v1.6.8"));
        shownDialog().dismiss();
        // A local server on a free port serves a version.json whose code 20 and name 1.6.7 equal
        // the running store's, so the check reports being current.
        HttpServer current = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] same = "{\"versionCode\": 20, \"versionName\": \"1.6.7\", \"downloadUrl\": \"x.apk\"}".getBytes(StandardCharsets.UTF_8);
        current.createContext("/appstore/version.json", exchange -> {
            exchange.sendResponseHeaders(200, same.length);
            exchange.getResponseBody().write(same);
            exchange.close();
        });
        current.start();
        System.setProperty("nova.repoBase", "http://127.0.0.1:" + current.getAddress().getPort() + "/");
        activity.btnCheckUpdates.performClick();
        expectToast("You're on the latest version (v1.6.7)");
        // Both servers are down now, so the next check fails with a network error and must
        // re-enable its button.
        current.stop(0);
        stub.stop();
        activity.btnCheckUpdates.performClick();
        expectToast("Update check failed: Network error");
        assertTrue(activity.btnCheckUpdates.isEnabled());
    }

    @Test
    public void tvRemote_gridTallBarWrappingFocusHighlight() {
        // Television mode is set before launch, so the activity picks the grid layout and the
        // taller bar.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UiModeManager.class))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        MainActivity activity = launch();
        rows(activity, 4);
        float density = activity.getResources().getDisplayMetrics().density;
        assertTrue(activity.rvApps.getLayoutManager() instanceof GridLayoutManager);
        // At xxhdpi the density is 3, so the bar is (int)(84 * 3) = 252 px.
        assertEquals((int) (84 * density), activity.layoutBottomNav.getLayoutParams().height);

        assertTrue(activity.navDiscover.requestFocus());
        // Left from the first bar item wraps to the last, Themes. The focused item gains a
        // background and 6 dp elevation (18 px), and the one it left loses its background.
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(activity.navThemes.hasFocus());
        assertNotNull(activity.navThemes.getBackground());
        assertEquals(6 * density, activity.navThemes.getElevation(), 0.01f);
        assertNull(activity.navDiscover.getBackground());
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(activity.navDiscover.hasFocus());
        // Up from the bar moves focus to the first card.
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(activity.rvApps.getChildAt(0).hasFocus());
        // from the last row (where the system's own D-pad moves lead), down goes to the bar; Robolectric's
        // activity reports the focused view only when told
        assertTrue(activity.rvApps.getChildAt(3).requestFocus());
        shadowOf(activity).setCurrentFocus(activity.rvApps.getChildAt(3));
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(activity.navDiscover.hasFocus());

        assertTrue(activity.btnRefresh.requestFocus());
        // The refresh button lifts by 5 dp (15 px) while focused and drops to 0 once focus moves
        // on.
        assertEquals(5 * density, activity.btnRefresh.getElevation(), 0.01f);
        activity.navArchive.requestFocus();
        assertEquals(0f, activity.btnRefresh.getElevation(), 0.01f);
    }

    private static void press(MainActivity activity, int keyCode) {
        // Sends both halves of the key press, then drains the main looper so posted focus changes
        // finish before the assertions.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
