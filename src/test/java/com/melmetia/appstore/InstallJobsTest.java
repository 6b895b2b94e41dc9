/*
 * End-to-end Robolectric tests that start MainActivity against a local stub server and a mirror,
 * then drive rows and dialogs as a user would. They cover downloading with progress and
 * cancelling, the install-permission and storage-permission detours, falling back to the mirror, a
 * downgrade through uninstall, open, uninstall, the self-update banner and dialog, cleanup after a
 * confirmed install, and a pending file surviving recreation. Helpers lay out the list to find a
 * row by its name, poll for dialogs and started activities, and read the Downloads collection. The
 * activity is expected to use request codes 4701 for the installer, 4702 for the uninstall and
 * 4703 for the storage permission screen.
 */
package com.melmetia.appstore;

import static com.melmetia.appstore.StartStore.allowInstalls;
import static com.melmetia.appstore.StartStore.installPackage;
import static com.melmetia.appstore.StartStore.loaded;
import static com.melmetia.appstore.StartStore.online;
import static com.melmetia.appstore.StartStore.screenTexts;
import static com.melmetia.appstore.StartStore.startMirror;
import static com.melmetia.appstore.StartStore.startStub;
import static com.melmetia.appstore.StartStore.waitUntil;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.MessageDigest;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import stubs.StoreStub;

/** The download, install, open, uninstall and self-update jobs, run from the start against the catalog stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InstallJobsTest {
    /**
     * The storage permission asked for on Android 9.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The extra in which the permission request intent carries the permission names; the answer
     * uses the same key.
     */
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private final Application app = RuntimeEnvironment.getApplication();
    private StoreStub stub;
    private StoreStub mirror;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Reaches the app's provider authority once before each test, so the provider is in place
        // when installs build content URIs.
        app.getContentResolver().acquireContentProviderClient(app.getPackageName() + ".provider").close();
        stub = startStub();
        mirror = startMirror();
        online();
        // Installs are allowed unless a test turns this off first.
        allowInstalls(true);
    }

    @After
    public void tearDown() {
        stub.stop();
        mirror.stop();
    }

    @Test
    public void getDownloadsWithProgressCancelsOpensTheInstallerAfterThePermissionOrFails() {
        // Without install permission a download can still start and be cancelled; the permission
        // is only asked for at install time.
        allowInstalls(false);
        start();
        tap("TiYo2mp3");
        // While downloading, the button reads Cancel and the row shows 0%; a second tap cancels,
        // and the button goes back to Get.
        assertEquals("Cancel", action("TiYo2mp3"));
        assertTrue(screenTexts(row("TiYo2mp3")).contains("0%"));
        tap("TiYo2mp3");
        assertTrue(waitUntil(() -> "Get".equals(action("TiYo2mp3"))));

        tap("Sync Clipboard");
        // The finished download finds install permission missing, so the store asks; the positive
        // button opens the unknown-sources settings for this package.
        AlertDialog ask = dialogShowing("Install Permission Required");
        press(ask, DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        allowInstalls(true);
        // Coming back from settings with the permission granted resumes the waiting install, and
        // the APK is also saved to Downloads under the app's name and version.
        controller.pause().resume();
        installer();
        assertTrue(downloads().contains("sync-clipboard-1.0.3.apk"));

        // With the stub down, a download still succeeds through the mirror; with both down, it
        // fails with a toast naming the app.
        stub.stop();
        tap("ReelCast");
        installer();
        mirror.stop();
        tap("TiYo2mp3");
        assertTrue(waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Failed to download TiYo2mp3: ")));
    }

    @Test
    public void olderArchiveApkComesThroughTheFallbackAndIsInstalledAfterUninstall() {
        // Installed at 1.5 with code 6 and a launcher; the Archive tab offers the older 1.4 as
        // Install APK.
        installPackage("com.mytv.dimmer", "1.5", 6, true);
        start();
        activity.navArchive.performClick();
        assertTrue(waitUntil(() -> loaded(activity)));
        assertEquals("Install APK", action("TV Dimmer"));
        // The stub is stopped, so the archive APK comes through the fallback URL.
        stub.stop();
        tap("TV Dimmer");
        AlertDialog older = dialogShowing("Install an older version?");
        assertTrue(screenTexts(older.getWindow().getDecorView()).stream().anyMatch(t -> t.contains("from v1.5 to v1.4")));
        // Accepting starts the uninstall for result; once the package is gone, the result has
        // arrived and the activity resumes, it goes on to the installer.
        press(older, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult uninstall = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(4702, uninstall.requestCode);
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.intent.getAction());
        assertEquals("package:com.mytv.dimmer", uninstall.intent.getDataString());
        controller.pause();
        shadowOf(app.getPackageManager()).deletePackage("com.mytv.dimmer");
        shadowOf(activity).receiveResult(uninstall.intent, Activity.RESULT_OK, null);
        controller.resume();
        installer();
    }

    @Test
    public void openLaunchesTheAppOrToastsWithoutALauncher() {
        // The second package has no launcher activity, so tapping its row starts nothing and shows
        // a toast.
        installPackage("com.mytv.dimmer", "1.5", 6, true);
        installPackage("com.mytv.reelcast", "1.2.2", 30, false);
        start();
        assertEquals("Open", action("TV Dimmer"));
        tap("TV Dimmer");
        assertEquals("com.mytv.dimmer", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        tap("ReelCast");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("This app has no launcher activity.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uninstallFromTheDetailsDialog() {
        installPackage("com.mytv.dimmer", "1.5", 6, true);
        start();
        // Tapping the card opens the details dialog; its Uninstall button closes the dialog and
        // starts ACTION_DELETE for the package.
        row("TV Dimmer").findViewById(R.id.cardRoot).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        TextView uninstall = details.findViewById(R.id.btnDetailUninstall);
        assertEquals("Uninstall", uninstall.getText().toString());
        uninstall.performClick();
        assertFalse(details.isShowing());
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.mytv.dimmer", delete.getDataString());
    }

    @Test
    public void selfUpdateDialogDownloadsAndAForcedOneStays() throws IOException {
        start();
        // The stub offers an update to the store itself, shown as a banner; its dialog gives old
        // and new versions with the size, a Later button and the changelog.
        assertEquals(View.VISIBLE, activity.bannerSelfUpdate.getVisibility());
        assertEquals("Nova Market v1.6.8 available", activity.tvSelfUpdateTitle.getText().toString());
        activity.btnSelfUpdate.performClick();
        AlertDialog dialog = dialogShowing("Update Available");
        List<String> texts = screenTexts(dialog.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("v1.6.7 \u2192 v1.6.8 \u2022 3.2 KB") && texts.contains("Later")
                && texts.stream().anyMatch(t -> t.startsWith("Archive tab reloads while open")));
        assertEquals("Update Now", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Update Now switches the dialog to its progress layout; then the installer starts and the
        // dialog closes.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layoutOtaProgress).getVisibility());
        assertEquals("Downloading...", ((TextView) dialog.findViewById(R.id.tvOtaProgressStatus)).getText().toString());
        installer();
        assertFalse(dialog.isShowing());

        // A second start goes through a host that marks the update as forced: the dialog has no
        // Later button, ignores Back and stays open after the installer starts, offering Install
        // Again.
        HttpServer host = forcedUpdateHost();
        try {
            start();
            AlertDialog forced = dialogShowing("Required Nova Market Update");
            assertFalse(screenTexts(forced.getWindow().getDecorView()).contains("Later"));
            forced.onBackPressed();
            assertTrue(forced.isShowing());
            forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            installer();
            assertTrue(forced.isShowing());
            assertEquals("Install Again", forced.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        } finally {
            host.stop(0);
            // forcedUpdateHost pointed the repository base property at itself; this puts the
            // stub's base back for later tests.
            System.setProperty("nova.repoBase", stub.baseUrl());
        }
    }

    @Test
    public void installResultCleansUpAndBroadcastsRefreshTheList() throws Exception {
        // Two days old (172,800,000 ms) with no record, so it must be removed at start.
        File apks = new File(app.getCacheDir(), "apks");
        apks.mkdirs();
        File leftover = new File(apks, "leftover.apk");
        leftover.createNewFile();
        leftover.setLastModified(System.currentTimeMillis() - 2 * 86_400_000L);
        SigningInfo signer = new SigningInfo();
        shadowOf(signer).setSignatures(new Signature[] {new Signature("0a0b0c")});
        // The device's parse of the file the store downloads TiYo2mp3 1.0.3 to (Robolectric reads no signatures).
        File apk = new File(apks, cacheKey("tiyo2mp3|tiyo2mp3-1.0.3.apk") + ".apk");
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), packageInfo(signer));
        start();
        assertTrue(waitUntil(() -> !leftover.exists()));
        tap("TiYo2mp3");
        Intent install = installer();
        assertTrue(apk.isFile());
        assertEquals(List.of("tiyo2mp3-1.0.3.apk"), downloads());

        // Installed with the same signer and a later update time, so the RESULT_OK that follows
        // counts as a confirmed install: the cached file, its Downloads copy and its record all
        // go.
        PackageInfo installed = packageInfo(signer);
        installed.lastUpdateTime = System.currentTimeMillis() + 1000;
        shadowOf(app.getPackageManager()).installPackage(installed);
        shadowOf(activity).receiveResult(install, Activity.RESULT_OK, null);
        assertTrue(waitUntil(() -> !apk.exists()));
        assertEquals(List.of(), downloads());
        assertFalse(app.getSharedPreferences("install_cleanup", 0).contains(apk.getName()));

        // A package-added broadcast makes the list reload and show Open.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.mytv.tiyo2mp3")));
        assertTrue(waitUntil(() -> "Open".equals(action("TiYo2mp3"))));
    }

    @Test
    public void aFileWaitingForThePermissionSurvivesRecreation() {
        // The Archive tab's install waits for the permission; the recreated activity must still
        // hold the pending file, so the grant on resume reaches the installer.
        allowInstalls(false);
        start();
        activity.navArchive.performClick();
        assertTrue(waitUntil(() -> loaded(activity)));
        tap("ReelCast");
        dialogShowing("Allow APK installs");
        controller.recreate();
        activity = controller.get();
        allowInstalls(true);
        controller.pause().resume();
        installer();
    }

    @Test
    public void storagePermissionOnAndroid9() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 28 so that the storage-permission path runs; the finally block puts
        // it back.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            shadowOf(app).denyPermissions(STORAGE);
            start();
            // The first start asks for storage at launch; a second activity started meanwhile does
            // not ask again.
            Intent atLaunch = storageRequest();
            MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertNull(shadowOf(again).getLastRequestedPermission());
            // Denying shows a toast; tapping Get then asks again instead of downloading, and
            // granting lets the download reach the installer.
            answer(atLaunch, PackageManager.PERMISSION_DENIED);
            assertEquals("Storage access is required to save APKs in Downloads.", ShadowToast.getTextOfLatestToast());

            tap("TiYo2mp3");
            assertEquals("Get", action("TiYo2mp3"));
            Intent beforeDownload = storageRequest();
            shadowOf(app).grantPermissions(STORAGE);
            answer(beforeDownload, PackageManager.PERMISSION_GRANTED);
            installer();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /** The store's pending storage permission request, as the system's permission screen receives it. */
    private Intent storageRequest() {
        // Robolectric turns the permission request into an activity started for result; its
        // request code and permission names are checked here.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(4703, request.requestCode);
        assertEquals(List.of(STORAGE), List.of(request.intent.getStringArrayExtra(PERMISSION_NAMES)));
        return request.intent;
    }

    /** The system's permission screen answers {@code request}. */
    private void answer(Intent request, int result) {
        // Builds the result the system screen returns: the names, with one result for each.
        Intent answer = new Intent().putExtra(PERMISSION_NAMES, STORAGE)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {result});
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
    }

    private void start() {
        // Builds and sets up a new activity, then waits until its list has loaded.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        assertTrue(waitUntil(() -> loaded(activity)));
    }

    /** The row showing the app {@code name}, as the next frame lays it out. */
    private View row(String name) {
        RecyclerView list = activity.rvApps;
        // The list has no window frame in tests, so it is measured and laid out at 1080×2200 to
        // create its row views.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2200);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String shown = ((TextView) row.findViewById(R.id.tvAppName)).getText().toString();
            if (shown.equals(name)) return row;
            names.add(shown);
        }
        // Fails with the names that were laid out.
        throw new AssertionError(name + " is not listed: " + names);
    }

    private String action(String name) {
        return ((TextView) row(name).findViewById(R.id.btnPrimaryAction)).getText().toString();
    }

    private void tap(String name) {
        row(name).findViewById(R.id.btnPrimaryAction).performClick();
    }

    /** Presses a dialog button; the dialog hands the click on through the main looper. */
    private static void press(AlertDialog dialog, int which) {
        // The dialog hands the click on through the main looper, so the looper is idled for the
        // handler to run.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog dialogShowing(String text) {
        // Polls until the latest dialog is showing and contains the text.
        assertTrue(text, waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && screenTexts(d.getWindow().getDecorView()).contains(text);
        }));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Waits for the system installer's intent: INSTALL_PACKAGE with the FileProvider URI of a cached APK. */
    private Intent installer() {
        // A one-element array, so the polling lambda can keep what it found.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        assertTrue("installer; toast: " + ShadowToast.getTextOfLatestToast(), waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null));
        assertEquals(4701, started[0].requestCode);
        Intent intent = started[0].intent;
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, intent.getAction());
        // The data must be a content URI under the app's provider, in its apks path, with a file
        // name of word characters ending in .apk.
        assertTrue(intent.getDataString(), intent.getDataString().matches("content://com\\.melmetia\\.appstore\\.provider/apks/\\w+\\.apk"));
        assertEquals("application/vnd.android.package-archive", intent.getType());
        return intent;
    }

    /** The names of the files in the device's Downloads collection. */
    private List<String> downloads() {
        List<String> names = new ArrayList<>();
        // Reads the display names in MediaStore's Downloads collection.
        try (Cursor c = app.getContentResolver().query(MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null)) {
            while (c != null && c.moveToNext()) names.add(c.getString(0));
        }
        return names;
    }

    /**
     * Used both for the parse of the downloaded APK and for the installed package: version 1.0.3,
     * code 4, the given signer.
     */
    private static PackageInfo packageInfo(SigningInfo signer) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.mytv.tiyo2mp3";
        info.versionName = "1.0.3";
        info.setLongVersionCode(4);
        info.signingInfo = signer;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        return info;
    }

    /**
     * SHA-256 of the text as lower-case hex, cut to the first 24 of its 64 characters.
     */
    private static String cacheKey(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(UTF_8))) hex.append(String.format("%02x", b));
        return hex.substring(0, 24);
    }

    /** A repository host in front of the stand-in that serves the store's update as forced. */
    private HttpServer forcedUpdateHost() throws IOException {
        // Port 0 lets the system pick a free port, which is read back to form the host's own URL.
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String own = "http://127.0.0.1:" + host.getAddress().getPort() + "/";
        String base = stub.baseUrl();
        host.createContext("/", exchange -> {
            try (exchange) {
                // Forwards each request path to the stub.
                HttpURLConnection c = (HttpURLConnection) new URL(base + exchange.getRequestURI().toString().substring(1)).openConnection();
                int status = c.getResponseCode();
                byte[] body;
                // Below status 400 the body comes from the input stream, otherwise from the error
                // stream, so failure responses pass through with their status.
                try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
                    body = in.readAllBytes();
                }
                // Only JSON bodies are rewritten: stub URLs are pointed at this host so later
                // fetches come here too, and the forceUpdate false literal, matched with exactly
                // this spacing, becomes true.
                if (String.valueOf(c.getContentType()).contains("json")) {
                    body = new String(body, UTF_8).replace(base, own)
                            .replace("\"forceUpdate\": false", "\"forceUpdate\": true").getBytes(UTF_8);
                }
                exchange.getResponseHeaders().set("Content-Type", c.getContentType());
                exchange.sendResponseHeaders(status, body.length);
                exchange.getResponseBody().write(body);
            }
        });
        host.start();
        // Points the store's repository base at this host; the caller restores it.
        System.setProperty("nova.repoBase", own);
        return host;
    }
}
