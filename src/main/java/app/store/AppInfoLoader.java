/*
 * Builds one StoreApp from the app entry at a given index of a JSON array by merging the entry's
 * own fallback fields with the version.json that loadLatestVersionJson returns for the entry's
 * versionJsonUrl candidates. Each version field prefers the fetched value, then the entry's
 * matching fallback key, then a fixed default. The APK and icon URLs go through UrlRewriter, the
 * APK also gets a mirror URL, and the installed version is looked up by package name. create
 * copies the loader with a new continuation; invoke runs create, then invokeSuspend does the work.
 */
package app.store;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

/**
 * Converts one entry of the apps array into a StoreApp: loads its latest
 * version.json, rewrites the APK and icon URLs, formats the release date and
 * looks up the installed version.
 */
public final class AppInfoLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * These four inputs are only read, and create passes them unchanged to every copy it makes.
     */
    public final JSONArray appsJson;
    public final int index;
    public final Context context;
    /**
     * Passed straight to loadLatestVersionJson as its third argument.
     */
    public final boolean useCache;

    public AppInfoLoader(JSONArray appsJson, int index, Context context, boolean useCache, Continuation continuation) {
        super(2, continuation);
        this.appsJson = appsJson;
        this.index = index;
        this.context = context;
        this.useCache = useCache;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ResultKt.throwOnFailure(result);
            // getJSONObject throws when index is out of range or the element is not an object, and
            // the catch below rethrows that failure unchanged.
            JSONObject app = this.appsJson.getJSONObject(this.index);
            Intrinsics.checkNotNull(app);
            // For a missing key optString returns an empty string rather than null.
            String id = app.optString("id");
            String name = app.optString("name");
            String packageName = app.optString("packageName");
            String versionJsonUrl = app.optString("versionJsonUrl");
            String fallbackApkUrl = app.optString("fallbackApkUrl");
            Intrinsics.checkNotNull(versionJsonUrl);
            // parseUrlList turns the stored string into the List of candidate URLs that
            // loadLatestVersionJson is given.
            List urls = AppRepositoryKt.parseUrlList(versionJsonUrl);
            // When this returns null, every field below takes the entry's fallback value instead.
            JSONObject json = AppRepositoryKt.loadLatestVersionJson(this.context, urls, this.useCache,
                    false);
            int versionCode;
            if (json != null) {
                // The order is fetched versionCode, then fallbackVersionCode, then 1. For example,
                // a fetched JSON without versionCode and an entry with fallbackVersionCode 7 gives
                // 7.
                versionCode = json.optInt("versionCode", app.optInt("fallbackVersionCode", 1));
            } else {
                versionCode = app.optInt("fallbackVersionCode", 1);
            }
            String versionName = json != null ? json.optString("versionName") : null;
            // A versionName that StringsKt.isBlank accepts counts as absent, so fallbackVersionName
            // (default 1.0.0) is used.
            if (versionName != null && StringsKt.isBlank(versionName)) {
                versionName = null;
            }
            if (versionName == null) {
                versionName = app.optString("fallbackVersionName", "1.0.0");
            }
            // A non-blank downloadUrl, else a non-blank apkUrl, replaces the fallback APK URL
            String downloadUrl = json != null ? json.optString("downloadUrl") : null;
            if (downloadUrl == null || StringsKt.isBlank(downloadUrl)) {
                downloadUrl = json != null ? json.optString("apkUrl") : null;
                if (downloadUrl != null && StringsKt.isBlank(downloadUrl)) {
                    downloadUrl = null;
                }
            }
            // fallbackApkUrl ends up holding the chosen APK URL. It keeps the entry's value
            // only when neither fetched field survives.
            if (downloadUrl != null) {
                fallbackApkUrl = downloadUrl;
            }
            Intrinsics.checkNotNull(fallbackApkUrl);
            // Both URLs come from the same chosen source: apkUrl through UrlRewriter and
            // apkMirrorUrl through toMirrorUrl.
            String apkUrl = UrlRewriter.rewriteUrl(fallbackApkUrl);
            String apkMirrorUrl = AppRepositoryKt.toMirrorUrl(fallbackApkUrl);
            String fileSize = json != null ? json.optString("fileSize") : null;
            if (fileSize != null && StringsKt.isBlank(fileSize)) {
                fileSize = null;
            }
            if (fileSize == null) {
                // When neither the fetched JSON nor the entry gives a size, a dash is shown.
                fileSize = app.optString("fallbackFileSize", "—");
            }
            String release = json != null ? json.optString("releaseDate") : null;
            if (release != null && StringsKt.isBlank(release)) {
                release = null;
            }
            if (release == null) {
                release = app.optString("fallbackReleaseDate", "");
            }
            Intrinsics.checkNotNull(release);
            String releaseDate;
            // An empty fallbackReleaseDate also ends here and is shown as a dash.
            if (StringsKt.isBlank(release)) {
                releaseDate = "—";
            } else {
                // yyyy-MM-dd is shown as dd/MM/yyyy, anything else as it is
                List split = StringsKt.split(release, new String[]{"-"}, false, 0);
                releaseDate = split.size() == 3 && ((String) split.get(0)).length() == 4
                        ? ((String) split.get(2)) + "/" + ((String) split.get(1)) + "/" + ((String) split.get(0))
                        : release;
            }
            String changelog = json != null ? json.optString("changelog") : null;
            if (changelog != null && StringsKt.isBlank(changelog)) {
                changelog = null;
            }
            if (changelog == null) {
                changelog = "";
            }
            // The order is fetched minSdkVersion, then the entry's minSdkVersion, then 24.
            int fallbackMinSdk = app.optInt("minSdkVersion", 24);
            int minSdkInt = json != null ? json.optInt("minSdkVersion", fallbackMinSdk) : fallbackMinSdk;
            String fallbackOsLabel = app.optString("minOsLabel");
            Intrinsics.checkNotNull(fallbackOsLabel);
            // The entry's minOsLabel wins even over a fetched minSdkVersion; only without it is
            // the label derived from minSdkInt by androidVersionLabel.
            if (StringsKt.isBlank(fallbackOsLabel)) {
                fallbackOsLabel = null;
            }
            String minOsLabel = fallbackOsLabel == null ? AppRepositoryKt.androidVersionLabel(minSdkInt)
                    : fallbackOsLabel;
            Intrinsics.checkNotNull(packageName);
            // A null result leaves both installed fields of the StoreApp null.
            Pair installedVersion = AppRepositoryKt.getInstalledVersion(this.context, packageName);
            Intrinsics.checkNotNull(id);
            // sha256 comes only from the fetched JSON; with no JSON, or no value, it becomes an
            // empty string, with no entry fallback.
            String sha256 = json != null ? json.optString("sha256") : null;
            // The null after the installed version name fills a StoreApp slot that this loader
            // never sets.
            return new StoreApp(id, name, packageName, app.optString("categoryEn"), app.optString("categoryVi"),
                    app.optString("descriptionEn"), app.optString("descriptionVi"),
                    AppRepositoryKt.jsonToStringList(app.optJSONArray("platforms")),
                    app.optString("platformLabel", "Android"),
                    AppRepositoryKt.jsonToStringList(app.optJSONArray("tagsEn")),
                    AppRepositoryKt.jsonToStringList(app.optJSONArray("tagsVi")),
                    UrlRewriter.rewriteUrl(app.optString("iconUrl")), versionJsonUrl, versionCode, versionName,
                    apkUrl, apkMirrorUrl, fileSize, releaseDate, changelog, minSdkInt, minOsLabel,
                    installedVersion != null ? (Long) installedVersion.getFirst() : null,
                    installedVersion != null ? (String) installedVersion.getSecond() : null, null,
                    sha256 == null ? "" : sha256);
        } catch (Throwable thrown) {
            // rethrow lets any failure, checked ones included, leave invokeSuspend with its own
            // type instead of being wrapped.
            throw rethrow(thrown);
        }
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // The first argument is cast to CoroutineScope but create ignores it; invokeSuspend then
        // runs on the fresh copy with Unit.INSTANCE.
        return ((AppInfoLoader) create((CoroutineScope) scope,
                (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Returns a new loader with the same inputs, bound to the given continuation.
        return new AppInfoLoader(this.appsJson, this.index, this.context, this.useCache, continuation);
    }

    // Rethrows checked exceptions unchanged without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked Throwable be thrown without declaring it; the
        // return type is never reached.
        throw (T) thrown;
    }
}
