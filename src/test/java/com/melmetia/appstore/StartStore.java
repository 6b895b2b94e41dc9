package com.melmetia.appstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import stubs.StoreStub;

/**
 * The program's start (not run by the test command; see README): the catalog stand-in serves the
 * store, a second one its download mirror, Robolectric plays an online phone with two catalog apps installed, MainActivity is launched,
 * and the screen's texts and a screenshot (target/start/) are printed. -Dnova.noStub=true starts
 * without the stand-in. The static helpers are the device's part, shared with the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h733dp-xxhdpi")
public class StartStore {

    @Test
    public void start() throws IOException {
        StoreStub stub = Boolean.getBoolean("nova.noStub") ? null : startStub();
        StoreStub mirror = stub == null ? null : startMirror();
        try {
            online();
            allowInstalls(true);
            installPackage("com.mytv.reelcast", "1.2.1", 29, false);
            installPackage("com.mytv.dimmer", "1.5", 6, true);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitUntil(() -> loaded(activity));
            print("Discover", activity, new File("target/start/screen.png"));
            activity.navArchive.performClick();
            waitUntil(() -> loaded(activity));
            print("Archive", activity, new File("target/start/archive.png"));
        } finally {
            if (stub != null) stub.stop();
            if (mirror != null) mirror.stop();
        }
    }

    private static void print(String tab, Activity activity, File png) throws IOException {
        System.out.println("== " + tab);
        View list = activity.findViewById(R.id.rvApps);
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts, list);
        for (String text : texts) System.out.println(text);
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            System.out.println("row: " + String.join(" | ", screenTexts(((ViewGroup) list).getChildAt(i))));
        }
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + String.join(" | ", screenTexts(dialog.getWindow().getDecorView())));
        }
        System.out.println("screenshot: " + screenshot(activity.getWindow().getDecorView(), png).getAbsolutePath());
    }

    /** Starts the catalog stand-in and points the store's repository base and archive listing at it. */
    public static StoreStub startStub() {
        StoreStub stub = StoreStub.start();
        System.setProperty("nova.repoBase", stub.baseUrl());
        System.setProperty("nova.archiveUrl", stub.archiveUrl());
        return stub;
    }

    /** Starts a second stand-in as the download mirror and points the store's mirror and archive fallback bases at it. */
    public static StoreStub startMirror() {
        StoreStub mirror = StoreStub.start();
        System.setProperty("nova.mirrorBase", mirror.baseUrl());
        System.setProperty("nova.mediaBase", mirror.baseUrl());
        return mirror;
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The device is online: its active network has internet. */
    public static void online() {
        ConnectivityManager cm = context().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** The device has no active network. */
    public static void offline() {
        shadowOf(context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    public static void allowInstalls(boolean allowed) {
        shadowOf(context().getPackageManager()).setCanRequestPackageInstalls(allowed);
    }

    /** Installs a package on the device, with a launcher activity when {@code launchable}. */
    public static void installPackage(String pkg, String versionName, long code, boolean launchable) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = versionName;
        info.setLongVersionCode(code);
        info.lastUpdateTime = System.currentTimeMillis();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        PackageManager pm = context().getPackageManager();
        shadowOf(pm).installPackage(info);
        if (launchable) {
            ComponentName cn = new ComponentName(pkg, pkg + ".MainActivity");
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(pm).addActivityIfNotPresent(cn);
            shadowOf(pm).addIntentFilterForActivity(cn, filter);
        }
    }

    /**
     * Runs the main looper, its clock going on with real time (animations, delayed posts), while
     * background work goes on, until {@code done} holds, at most 20 s.
     */
    public static boolean waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** The tab has loaded: the loading view is gone and the list or the empty view shows. */
    public static boolean loaded(MainActivity activity) {
        return activity.layoutLoading.getVisibility() != View.VISIBLE
                && (activity.adapter.getItemCount() > 0 || activity.layoutEmpty.getVisibility() == View.VISIBLE);
    }

    /** The non-empty texts of the shown TextViews (buttons included) under {@code root}, in tree order. */
    public static List<String> screenTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts, null);
        return texts;
    }

    private static void collect(View view, List<String> texts, View skip) {
        if (view.getVisibility() != View.VISIBLE || view == skip) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts, skip);
        }
    }

    /** Lays out {@code root} at 1080x2200, draws it into a PNG file and returns the file. */
    public static File screenshot(View root, File png) throws IOException {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2200, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2200);
        Bitmap bitmap = Bitmap.createBitmap(1080, 2200, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
