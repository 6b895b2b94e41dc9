/*
 * Robolectric tests of the install rules: ApkDownloader's checksum, fallback-URL, APK-content and
 * cache-reuse checks, which saved paths restorePendingFile accepts, what cleanupStaleInstalls
 * deletes, and the order of installApkFile's checks. Every test works in the apks folder of the
 * app's cache, created in setUp, while a local stub server serves the APK files. Package state is
 * set through Robolectric's package-manager shadow. download() runs the suspend ApkDownloader.run
 * to the end with runBlocking, so its exceptions reach the test.
 */
package app.store;

import static com.melmetia.appstore.StartStore.allowInstalls;
import static com.melmetia.appstore.StartStore.installPackage;
import static com.melmetia.appstore.StartStore.screenTexts;
import static com.melmetia.appstore.StartStore.startStub;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import com.melmetia.appstore.MainActivity;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.StoreStub;

/** The install part's rules: ApkDownloader, restorePendingFile, cleanupStaleInstalls, installApkFile's checks. */
@RunWith(RobolectricTestRunner.class)
public class InstallRulesTest {
    /**
     * An APK path the stub serves; its bytes are also read from the stub's data folder to compute
     * the expected checksum.
     */
    private static final String TIYO = "tiyo2mp3/TiYo2mp3-latest.apk";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The folder downloads land in and cleanup scans.
     */
    private final File apks = new File(app.getCacheDir(), "apks");
    private StoreStub stub;

    @Before
    public void setUp() {
        stub = startStub();
        apks.mkdirs();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void downloaderDiscardsAFileWhoseChecksumDiffers() {
        // 64 zero hex digits form a checksum that differs from the file's, so the download must
        // throw and leave the folder empty.
        Exception e = assertThrows(Exception.class, () -> download(List.of(stub.baseUrl() + TIYO), "00".repeat(32)));
        assertEquals("APK SHA-256 does not match the server. The download was discarded.", e.getMessage());
        assertArrayEquals(new String[0], apks.list());
    }

    @Test
    public void downloaderTriesTheFallbackUrlWhenTheFirstFails() throws Exception {
        // The first URL fails at the stub, so the bytes must come from the second.
        File apk = download(List.of(stub.baseUrl() + "missing/Missing.apk", stub.baseUrl() + TIYO), sha256(stubFile(TIYO)));
        assertArrayEquals(stubFile(TIYO), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void downloaderRejectsAFileThatIsNotAnApk() {
        // The stub serves an SVG at this path; with no checksum given, the content check alone
        // rejects it.
        Exception e = assertThrows(Exception.class, () -> download(List.of(stub.baseUrl() + "tiyo2mp3/icon.svg"), null));
        assertEquals("Downloaded file is not an APK.", e.getMessage());
    }

    @Test
    public void downloaderReusesACachedCopyWithTheSameChecksum() throws Exception {
        // A copy with the right bytes and a .json file beside it; the only URL fails, so the
        // result can only come from this copy.
        File cached = write(new File(apks, "earlier.apk"), stubFile(TIYO));
        write(new File(apks, "earlier.apk.json"), "{}".getBytes());
        File apk = download(List.of(stub.baseUrl() + "missing/Missing.apk"), sha256(stubFile(TIYO)));
        assertArrayEquals(stubFile(TIYO), Files.readAllBytes(apk.toPath()));
        // The copy comes back under another name: the earlier file and its .json are both gone.
        assertFalse(cached.exists() || new File(apks, "earlier.apk.json").exists());
    }

    @Test
    public void restorePendingFileAcceptsOnlyAnExistingApkDirectlyInTheApksFolder() throws IOException {
        // Built but not set up; restorePendingFile only needs it as a context.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        Bundle saved = new Bundle();
        // One accepted path and four rejected ones: wrong extension, a subfolder of apks, the
        // cache folder above apks, and a file that does not exist; a key that was never set is
        // also tried.
        saved.putString("ok", write(new File(apks, "a.apk"), new byte[1]).getPath());
        saved.putString("text", write(new File(apks, "a.txt"), new byte[1]).getPath());
        saved.putString("nested", write(new File(apks, "sub/b.apk"), new byte[1]).getPath());
        saved.putString("outside", write(new File(app.getCacheDir(), "c.apk"), new byte[1]).getPath());
        saved.putString("gone", new File(apks, "gone.apk").getPath());
        assertEquals(new File(apks, "a.apk"), MainActivity.restorePendingFile(saved, activity, "ok"));
        for (String key : List.of("text", "nested", "outside", "gone", "unset")) {
            assertNull(key, MainActivity.restorePendingFile(saved, activity, key));
        }
        // A null bundle, as on a first start, gives null.
        assertNull(MainActivity.restorePendingFile(null, activity, "ok"));
    }

    @Test
    public void cleanupRemovesConfirmedInstallsAndDayOldFilesWithoutRecord() throws IOException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        // Two signers that differ only in their certificate bytes.
        SigningInfo signer = signer("0a0b"), other = signer("0c0d");
        // Installed at time 1000, before the record is made, and not updated since.
        installed("p.same", 5, signer, 1000L); // installed before the download and not since
        // Each recorded file parses as its package, with the first signer and version code 5.
        File done = recorded("done.apk", "p.done", signer);
        File otherSigner = recorded("signer.apk", "p.signer", signer);
        File otherCode = recorded("code.apk", "p.code", signer);
        File absent = recorded("absent.apk", "p.absent", signer);
        File notSince = recorded("same.apk", "p.same", signer);
        // One second ahead, so these installs count as coming after the downloads were recorded.
        long later = System.currentTimeMillis() + 1000;
        // Only p.done matches its record in signer and code 5 and was updated later; p.signer has
        // the other signer and p.code has code 6.
        installed("p.done", 5, signer, later);
        installed("p.signer", 5, other, later);
        installed("p.code", 6, signer, later);
        // 25 hours (90,000,000 ms) back, just over a day; the absent package's file is that old,
        // but its record keeps it.
        long dayAgo = System.currentTimeMillis() - 25 * 3_600_000L;
        absent.setLastModified(dayAgo);
        // An old file with no record whose copy was also saved to the public Downloads APK folder,
        // linked by a sidecar.
        File old = write(new File(apks, "old.apk"), new byte[1]);
        Uri publicCopy = ApkStorage.saveToDownloads(app, old, "old.apk");
        InstallCleanupKt.writeSidecar(old, publicCopy, false);
        old.setLastModified(dayAgo);
        // A new file with no record, which must stay.
        File fresh = write(new File(apks, "fresh.apk"), new byte[1]);

        InstallCleanupKt.cleanupStaleInstalls(activity);

        SharedPreferences records = app.getSharedPreferences("install_cleanup", 0);
        // A confirmed install loses both its file and its record.
        assertFalse(done.exists() || records.contains("done.apk"));
        for (File kept : List.of(otherSigner, otherCode, absent, notSince)) {
            assertTrue(kept.getName(), kept.exists() && records.contains(kept.getName()));
        }
        // The old unrecorded file goes, together with its sidecar and its Downloads copy.
        assertFalse(old.exists() || InstallCleanupKt.sidecarFile(old).exists());
        assertEquals(List.of(), ApkStorage.findSaved(app, "old.apk", ApkStorage.APK_FOLDER));
        assertTrue(fresh.exists());
    }

    @Test
    public void installApkFileChecksApkThenMinimumSdkThenPermissionThenDowngrade() throws IOException {
        // Install permission is off, so the third check can be reached.
        allowInstalls(false);
        // Installed code 6 is newer than the archive APK used below, which sets up the downgrade
        // case.
        installPackage("com.mytv.dimmer", "1.5", 6, false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Bytes that are not a zip fail the first check.
        activity.installApkFile(write(new File(apks, "junk.apk"), "not a zip".getBytes()));
        assertEquals("This is not a valid APK file.", ShadowToast.getTextOfLatestToast());

        // A real APK, but the parse registered for its path asks for SDK 99, so the SDK check
        // stops it before any dialog.
        File future = write(new File(apks, "future.apk"), stubFile("archive-apk/com.mytv.dimmer_1.4-5.apk"));
        PackageInfo needs99 = new PackageInfo();
        needs99.packageName = "com.mytv.dimmer";
        needs99.applicationInfo = new ApplicationInfo();
        needs99.applicationInfo.minSdkVersion = 99;
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(future.getAbsolutePath(), needs99);
        activity.installApkFile(future);
        assertEquals("This APK requires Android 99 or later.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        File older = write(new File(apks, "older.apk"), stubFile("archive-apk/com.mytv.dimmer_1.4-5.apk"));
        // A valid APK without install permission: the permission dialog appears and the file is
        // kept for after the grant.
        activity.installApkFile(older);
        assertTrue(shownDialog().contains("Allow APK installs"));
        assertEquals(older, activity.pendingPermissionFile);

        allowInstalls(true);
        // With permission, installed code 6 against the file's lower code leads to the downgrade
        // dialog, which offers to uninstall first.
        activity.installApkFile(older);
        List<String> downgrade = shownDialog();
        assertTrue(downgrade.toString(), downgrade.contains("Install an older version?") && downgrade.contains("Uninstall & Install"));
    }

    private List<String> shownDialog() {
        // Checks that the latest dialog is showing, keeps its texts and presses the negative
        // button, so the dialog is not left open for the next check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<String> texts = screenTexts(dialog.getWindow().getDecorView());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        return texts;
    }

    private File download(List<String> urls, String sha256) throws InterruptedException {
        // Progress is ignored. From Java, the suspend run is called with runBlocking's
        // continuation, so runBlocking waits for the file or rethrows.
        ApkDownloader downloader = new ApkDownloader(app, urls, "tiyo2mp3", "1.0.3", (p, d, t, s, c) -> Unit.INSTANCE, sha256, null);
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> downloader.run((Continuation<? super File>) c));
    }

    /** An APK downloaded to the cache whose install was recorded; the device's parse gives its package and signer. */
    private File recorded(String name, String pkg, SigningInfo signer) throws IOException {
        // One byte is enough: the parse registered for the path supplies package, code 5 and
        // signer, and recordInstall keeps a record under the file's name.
        File apk = write(new File(apks, name), new byte[1]);
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), packageInfo(pkg, 5, signer, 0L));
        InstallCleanupKt.recordInstall(app, apk);
        return apk;
    }

    private void installed(String pkg, long code, SigningInfo signer, long updated) {
        // lastUpdateTime decides whether the install came after the recorded download.
        shadowOf(app.getPackageManager()).installPackage(packageInfo(pkg, code, signer, updated));
    }

    private static PackageInfo packageInfo(String pkg, long code, SigningInfo signer, long updated) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.setLongVersionCode(code);
        info.signingInfo = signer;
        info.lastUpdateTime = updated;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        return info;
    }

    /**
     * A new SigningInfo holds no signatures; the shadow gives it one built from the hex bytes.
     */
    private static SigningInfo signer(String hex) {
        SigningInfo info = new SigningInfo();
        shadowOf(info).setSignatures(new Signature[] {new Signature(hex)});
        return info;
    }

    private static File write(File file, byte[] bytes) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    private static byte[] stubFile(String path) throws IOException {
        // Resolved against the test's working directory.
        return Files.readAllBytes(Paths.get("stubs", "data", path));
    }

    private static String sha256(byte[] bytes) throws Exception {
        // Lower-case hex of the digest: 32 bytes become 64 characters.
        StringBuilder hex = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("SHA-256").digest(bytes)) hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
