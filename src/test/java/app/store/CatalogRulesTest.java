/*
 * Robolectric tests of the catalog side: loading one entry with AppInfoLoader, the three
 * ManifestValidator kinds, how RemoteCacheLoader chooses between remote, cached and nothing,
 * UrlRewriter, parsing the archive listing, and which entries the list shows. Each test gets a
 * freshly started local stub server, and its base URL serves as the repository base, so expected
 * URLs are built from it. online() is set before each test; tests that need the network gone stop
 * the stub themselves. Loaders are run by calling invokeSuspend directly, so their work is
 * finished when the call returns.
 */
package app.store;

import static com.melmetia.appstore.StartStore.installPackage;
import static com.melmetia.appstore.StartStore.loaded;
import static com.melmetia.appstore.StartStore.online;
import static com.melmetia.appstore.StartStore.startStub;
import static com.melmetia.appstore.StartStore.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.melmetia.appstore.MainActivity;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import kotlin.Unit;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.StoreStub;

/** The rules the catalog, archive and list jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class CatalogRulesTest {
    /**
     * Started anew for each test; loaders treat its base URL as the repository base, so expected
     * URLs are built from it.
     */
    private StoreStub stub;
    private String base;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        stub = startStub();
        base = stub.baseUrl();
        online();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /**
     * Runs AppInfoLoader on one catalog entry by calling invokeSuspend directly, so the fetch and
     * merge are finished when the StoreApp comes back.
     */
    private StoreApp loadEntry(JSONArray apps, int index) {
        return (StoreApp) new AppInfoLoader(apps, index, context, true, null).invokeSuspend(Unit.INSTANCE);
    }

    @Test
    public void appInfoLoader_fetchedFieldsOverFallbacks_releaseDateForm_minOsLabel() throws Exception {
        // Fallback fields shared by the first three entries; minSdkVersion 29 is what gives an
        // unfetched entry its Android 10+ label.
        String fallbacks = "\"fallbackVersionCode\":3,\"fallbackVersionName\":\"0.3\",\"fallbackApkUrl\":\"" + base + "old.apk\","
                + "\"fallbackFileSize\":\"9 MB\",\"minSdkVersion\":29,\"platforms\":[]";
        // Four entries, one per case: a has its version URL under the stub's base and is fetched;
        // b points at another host; c has no version URL, a free-text release date and its own
        // minOsLabel; d has no fallbacks at all.
        JSONArray apps = new JSONArray("[{\"id\":\"a\",\"packageName\":\"com.mytv.reelcast\",\"versionJsonUrl\":\"" + base
                + "reelcast/version.json\",\"fallbackReleaseDate\":\"2020-01-02\"," + fallbacks + "},"
                + "{\"id\":\"b\",\"packageName\":\"p.b\",\"versionJsonUrl\":\"https://elsewhere.example/version.json\","
                + "\"fallbackReleaseDate\":\"2020-01-02\"," + fallbacks + "},"
                + "{\"id\":\"c\",\"packageName\":\"p.c\",\"versionJsonUrl\":\"\",\"fallbackReleaseDate\":\"Dec 2026\","
                + "\"minOsLabel\":\"Android 5+\"," + fallbacks + "},"
                + "{\"id\":\"d\",\"packageName\":\"p.d\",\"versionJsonUrl\":\"\",\"minSdkVersion\":26,\"platforms\":[]}]");
        // Marks the first entry's package as installed with version code 29, which loading must
        // carry into installedVersionCode.
        installPackage("com.mytv.reelcast", "1.2.1", 29, false);

        // The fetched version file wins over every fallback: code 30 and its name replace 3 and
        // 0.3, and minSdkVersion becomes 24, labelled Android 7.0+, instead of the entry's 29.
        StoreApp fetched = loadEntry(apps, 0);
        assertEquals(30, fetched.latestVersionCode);
        assertEquals("1.2.2", fetched.latestVersionName);
        assertEquals(base + "reelcast/ReelCast-latest.apk", fetched.apkUrl);
        assertEquals("3.2 KB", fetched.fileSize);
        // An ISO release date from the fetch is shown as day/month/year.
        assertEquals("05/12/2026", fetched.releaseDate);
        assertTrue(fetched.changelog.startsWith("Smoother casting"));
        assertEquals(24, fetched.minSdkVersion);
        assertEquals("Android 7.0+", fetched.minOsLabel);
        // The checksum is kept as 64 hex characters.
        assertEquals(64, fetched.sha256.length());
        assertEquals(Long.valueOf(29), fetched.installedVersionCode);

        // a versionJsonUrl outside the repository base is never fetched: the entry's fallbacks
        StoreApp fallback = loadEntry(apps, 1);
        // Each fallback is used as written, the ISO fallback date is reordered the same way, and
        // with nothing fetched the changelog is empty.
        assertEquals(3, fallback.latestVersionCode);
        assertEquals("0.3", fallback.latestVersionName);
        assertEquals(base + "old.apk", fallback.apkUrl);
        assertEquals("9 MB", fallback.fileSize);
        assertEquals("02/01/2020", fallback.releaseDate);
        assertEquals("", fallback.changelog);
        assertEquals("Android 10+", fallback.minOsLabel);
        // This package is not on the device, so there is no installed code.
        assertNull(fallback.installedVersionCode);

        StoreApp labelled = loadEntry(apps, 2);
        // A release date that is not ISO is kept verbatim, and an explicit minOsLabel wins over
        // the label derived from minSdkVersion.
        assertEquals("Dec 2026", labelled.releaseDate);
        assertEquals("Android 5+", labelled.minOsLabel);

        StoreApp bare = loadEntry(apps, 3);
        // With neither a fetch nor fallbacks the defaults are code 1 and name 1.0.0, with a dash
        // for size and date; the label is still derived from minSdkVersion 26.
        assertEquals(1, bare.latestVersionCode);
        assertEquals("1.0.0", bare.latestVersionName);
        assertEquals("—", bare.fileSize);
        assertEquals("—", bare.releaseDate);
        assertEquals("Android 8.0+", bare.minOsLabel);
    }

    /**
     * True only when the validator of that kind returns true; any exception, such as a JSON parse
     * failure, counts as a rejection. Kind 0 is the archive listing, 1 a version file and 2 the
     * catalog, as used below.
     */
    private static boolean accepts(int kind, String json) {
        try {
            return (Boolean) new ManifestValidator(kind).invoke(json);
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void manifestValidator_archiveVersionCatalog_acceptAndReject() {
        // A 64-character checksum in upper case; the accepted listing also pads it with spaces, so
        // the validator must trim it and accept upper-case hex.
        String sha = "AB" + String.join("", Collections.nCopies(62, "0"));
        String row = "{\"type\":\"file\",\"name\":\"a.apk\",\"appName\":\"A\",\"packageName\":\"p.a\"";
        // Two rows with distinct names, the second with an upper-case .APK extension, must both
        // pass, and so must an empty array.
        assertTrue(accepts(0, "[" + row + "}, " + row.replace("a.apk", "b.APK") + ",\"sha256\":\" " + sha + " \"}]"));
        assertTrue(accepts(0, "[]"));
        // Rejected listings, in order: an object instead of an array, a repeated file name, a
        // non-APK extension, a directory row, a blank appName, an empty packageName, a checksum
        // that is too short, and text after the array.
        for (String bad : new String[] {"{}", "[" + row + "}," + row + "}]", "[" + row.replace("a.apk", "a.zip") + "}]",
                "[" + row.replace("\"file\"", "\"dir\"") + "}]", "[" + row.replace("\"A\"", "\" \"") + "}]",
                "[" + row.replace("\"p.a\"", "\"\"") + "}]", "[" + row + ",\"sha256\":\"abc\"}]", "[" + row + "}] x"}) {
            assertFalse(bad, accepts(0, bad));
        }

        // versionCode 0 is the lowest value accepted.
        String version = "{\"versionCode\":0,\"versionName\":\"1.0\",\"apkUrl\":\"u\",\"sha256\":\"" + sha + "\"}";
        assertTrue(accepts(1, version));
        // downloadUrl is accepted in place of apkUrl.
        assertTrue(accepts(1, version.replace("apkUrl", "downloadUrl")));
        // Rejected: an array, a missing or negative versionCode, a blank versionName, an empty URL
        // and a 65-character checksum.
        for (String bad : new String[] {"[]", version.replace("\"versionCode\":0,", ""), version.replace(":0,", ":-1,"),
                version.replace("\"1.0\"", "\" \""), version.replace("\"u\"", "\"\""), version.replace(sha, sha + "0")}) {
            assertFalse(bad, accepts(1, bad));
        }

        String app = "{\"id\":\"a\",\"name\":\"A\",\"packageName\":\"p.a\",\"platforms\":[]}";
        // A catalog with schemaVersion 1 and two apps whose ids differ.
        String catalog = "{\"schemaVersion\":1,\"apps\":[" + app + "," + app.replace("\"a\"", "\"b\"") + "]}";
        assertTrue(accepts(2, catalog));
        // Rejected: schemaVersion 2, no apps array, duplicate ids, and an app with an empty id,
        // name or packageName, or with no platforms.
        for (String bad : new String[] {catalog.replace(":1,", ":2,"), "{\"schemaVersion\":1}", catalog.replace("\"b\"", "\"a\""),
                catalog.replace("\"id\":\"a\"", "\"id\":\"\""), catalog.replace("\"A\"", "\"\""),
                catalog.replace("\"p.a\"", "\"\""), catalog.replace(",\"platforms\":[]}]", "}]")}) {
            assertFalse(bad, accepts(2, bad));
        }
    }

    @Test
    public void remoteCacheLoader_remoteCachedNone() {
        // Valid for kind 1: a code, a name and an apkUrl, with no checksum.
        String valid = "{\"versionCode\":2,\"versionName\":\"2\",\"apkUrl\":\"u\"}";
        // The cache file for t/v.json is kept in app storage, so a loader opened later on the same
        // path sees what an earlier loader saved.
        RemoteCacheLoader loader = AppRepositoryKt.openVersionFile(context, "t/v.json", new ManifestValidator(1));
        // With nothing fetched and nothing saved the result is null with source NONE; a valid
        // fetch is then used as REMOTE and saved, and the next empty fetch gets the saved copy
        // back as CACHE.
        assertEquals(new JsonSnapshot(null, CacheSource.NONE), loader.resolve(() -> null));
        assertEquals(new JsonSnapshot(valid, CacheSource.REMOTE), loader.resolve(() -> valid));
        assertEquals(new JsonSnapshot(valid, CacheSource.CACHE), loader.resolve(() -> null));
        // an invalid download is neither used nor saved; a failing producer falls back the same way
        assertEquals(new JsonSnapshot(valid, CacheSource.CACHE), loader.resolve(() -> "{\"versionCode\":3}"));
        assertEquals(new JsonSnapshot(valid, CacheSource.CACHE), loader.resolve(() -> {
            throw new IllegalStateException("offline");
        }));
        // A new loader on the same path still finds the saved copy.
        assertEquals(new JsonSnapshot(valid, CacheSource.CACHE),
                AppRepositoryKt.openVersionFile(context, "t/v.json", new ManifestValidator(1)).resolve(() -> null));
        // a saved document that no longer validates counts as nothing saved
        assertEquals(CacheSource.NONE, AppRepositoryKt.openVersionFile(context, "t/v.json", new ManifestValidator(2))
                .resolve(() -> null).source);
    }

    @Test
    public void urlRewriter_canonicalKept_otherBaseAndMirrorsMapped_unrelatedUnchanged() {
        // A URL already under the base comes back unchanged.
        assertEquals(base + "a/b.apk", UrlRewriter.rewriteUrl(base + "a/b.apk"));
        // Another repository base is mapped onto the stub's base, keeping the path relative to it.
        assertEquals(base + "x/version.json",
                UrlRewriter.rewriteUrl("https://raw.githubusercontent.com/example-user/app-store/main/x/version.json"));
        // One mirror host keeps its files at the root and maps to the base directly; the next maps
        // only its app-store path.
        assertEquals(base + "y.apk", UrlRewriter.rewriteUrl("https://store-two.example/y.apk"));
        assertEquals(base + "z.svg", UrlRewriter.rewriteUrl("https://store-four.example/app-store/z.svg"));
        // Another path on that mirror is left as it is, and so is a URL on an unrelated host.
        assertEquals("https://store-four.example/other/z.svg", UrlRewriter.rewriteUrl("https://store-four.example/other/z.svg"));
        assertEquals("https://other.example/q.apk", UrlRewriter.rewriteUrl("https://other.example/q.apk"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void archiveListLoader_readsFileNames_listingFirst_fallbacks() throws Exception {
        // The stub is stopped, so the listing fetch fails and the loader must use the saved
        // archive-last-known.json written just below.
        stub.stop();
        // Three rows: the first has package, version name and code in its file name; the second
        // only a minAPI suffix, plus a path containing a space; the third has explicit fields that
        // override its file name.
        String listing = "[{\"type\":\"file\",\"name\":\"com.ex.app_2.1-7.apk\",\"appName\":\"Ex\",\"packageName\":\"com.ex.app\",\"size\":2048},"
                + "{\"type\":\"file\",\"name\":\"Tool-3.0_minAPI30.apk\",\"appName\":\"Tool\",\"packageName\":\"com.ex.tool\",\"size\":100,"
                + "\"path\":\"deep/Tool 3.apk\"},"
                + "{\"type\":\"file\",\"name\":\"com.ex.app_2.1-7_minAPI26.apk\",\"appName\":\"Ex\",\"packageName\":\"com.ex.app\","
                + "\"versionName\":\"2.2\",\"versionCode\":8,\"minSdkVersion\":28,\"download_url\":\"https://dl.example/e.apk\"}]";
        Files.write(new File(context.getFilesDir(), "archive-last-known.json").toPath(), listing.getBytes(StandardCharsets.UTF_8));
        // Installed code 6 is below the archive's 7, hence UPDATE_AVAILABLE below.
        installPackage("com.ex.app", "2.0", 6, false);

        // With the property cleared, archive URLs use the media base asserted below.
        System.clearProperty("nova.mediaBase");
        List<StoreApp> apps = (List<StoreApp>) new ArchiveListLoader(context, null).invokeSuspend(Unit.INSTANCE);
        // The loader records where its data came from: here, the saved listing.
        assertEquals(CacheSource.CACHE, AppRepositoryKt.getNetworkType());
        assertEquals(3, apps.size());
        StoreApp named = apps.get(0);
        // From com.ex.app_2.1-7.apk come name 2.1 and code 7; with no minAPI suffix minSdkVersion
        // defaults to 24, and 2048 bytes is shown as 2 KB.
        assertEquals("2.1", named.latestVersionName);
        assertEquals(7, named.latestVersionCode);
        assertEquals(24, named.minSdkVersion);
        assertEquals("Android 7.0+", named.minOsLabel);
        assertEquals("2 KB", named.fileSize);
        String media = "https://media.githubusercontent.com/media/example-dev/app-store/main/";
        // Without download_url, the URL is the media base plus archive-apk/ plus the file name,
        // and the fallback URL is the same.
        assertEquals(media + "archive-apk/com.ex.app_2.1-7.apk", named.apkUrl);
        assertEquals(named.apkUrl, named.fallbackApkUrl);
        assertEquals(InstallStatus.UPDATE_AVAILABLE, named.updateStatus());
        assertTrue(named.hasArchive());

        StoreApp loose = apps.get(1);
        // A file name with no code it can read gives the label Archive and code 0; minAPI30 sets
        // minSdkVersion 30 (Android 11+), and with no size the size shows as APK.
        assertEquals("Archive", loose.latestVersionName);
        assertEquals(0, loose.latestVersionCode);
        assertEquals(30, loose.minSdkVersion);
        assertEquals("Android 11+", loose.minOsLabel);
        assertEquals("APK", loose.fileSize);
        // The fallback URL follows the row's path instead of archive-apk/, with the space
        // percent-encoded.
        assertEquals(media + "deep/Tool%203.apk", loose.fallbackApkUrl);

        StoreApp listed = apps.get(2);
        // Explicit versionName, versionCode, minSdkVersion and download_url beat what the file
        // name says.
        assertEquals("2.2", listed.latestVersionName);
        assertEquals(8, listed.latestVersionCode);
        assertEquals(28, listed.minSdkVersion);
        assertEquals("https://dl.example/e.apk", listed.apkUrl);
    }

    /**
     * Builds a StoreApp whose latest code the status checks below treat as 5. A non-null installed
     * code also gets an installed version name.
     */
    private static StoreApp app(String name, String pkg, String category, String description, Long installed, String platform) {
        return new StoreApp(name, name, pkg, category, "", "", description, Arrays.asList(platform), "", Collections.emptyList(),
                Collections.emptyList(), "", "", 5, "1.0", "", "", "", "", "", 24, "", installed, installed == null ? null : "x", null, "");
    }

    @Test
    public void storeApp_updateStatus() {
        // No installed code gives NOT_INSTALLED; installed 4 against 5 is an update, and equal
        // codes are up to date.
        assertEquals(InstallStatus.NOT_INSTALLED, app("A", "p", "", "", null, "android").updateStatus());
        assertEquals(InstallStatus.UPDATE_AVAILABLE, app("A", "p", "", "", 4L, "android").updateStatus());
        assertEquals(InstallStatus.UP_TO_DATE, app("A", "p", "", "", 5L, "android").updateStatus());
    }

    @Test
    public void refreshTexts_archivedEntriesLeftOut() {
        // The stub is stopped before the activity starts, so its own load cannot fetch the
        // catalog.
        stub.stop();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(waitUntil(() -> loaded(activity)));
        // Two entries for the same package; the one whose platform is archive must be left out of
        // both tabs.
        activity.apps = Arrays.asList(app("Alpha", "com.one", "Tools", "Plain", 1L, "android"),
                app("Alpha Old", "com.one", "Tools", "Plain", 1L, "archive"));
        assertShown(activity, Section.DISCOVER, "", "[Alpha]");
        assertShown(activity, Section.INSTALLED, "", "[Alpha]");
    }

    /**
     * Sets the tab and the query, refilters, then polls the adapter until its names match, because
     * its list can change after refreshTexts returns. The final assertEquals reports the last
     * names seen if polling timed out.
     */
    private static void assertShown(MainActivity activity, Section tab, String query, String expected) {
        activity.currentTab = tab;
        activity.searchQuery = query;
        activity.refreshTexts();
        List<String> names = new ArrayList<>();
        waitUntil(() -> {
            names.clear();
            for (StoreApp app : activity.adapter.getCurrentList()) names.add(app.name);
            return names.toString().equals(expected);
        });
        assertEquals(expected, names.toString());
    }
}
