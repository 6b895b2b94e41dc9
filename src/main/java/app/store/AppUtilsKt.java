/*
 * Network and package helpers for a store client. One shared client, built in the static
 * initializer, serves every fetch. candidateUrls turns a store URL into an ordered list of
 * fallback URLs, and fetchFirstSuccessfulBody tries such a list in order until one URL gives a
 * non-blank 2xx body. getInstalledVersion reads a package's version from PackageManager, and
 * withInstalledVersions uses it to copy each StoreApp with the installed code and name attached.
 * parseStringList turns a JSON array into its non-blank strings.
 */
package app.store;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import collections.CollectionSize;
import collections.CollectionUtils;
import collections.EmptyList;

import common.KotlinUtils;

import app.cert.OkHttpClient;
import http.OkHttpClientBuilder;
import app.cert.RequestBuilder;
import app.cert.Response;
import app.cert.ResponseBody;

import httpcall.RealCall;

import httputil.TimeUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.Request;

import org.json.JSONArray;

import platform.PackageFlags;

import ranges.IntIterator;
import ranges.IntRange;

import text.StringUtils;

import versions.InstalledVersion;

public abstract class AppUtilsKt {
    /**
     * fetchFirstSuccessfulBody uses this client for every request; it is built once, when the
     * class loads, with a 15 second connect timeout and a 30 second read timeout.
     */
    public static final OkHttpClient httpClient;

    static {
        OkHttpClientBuilder builder = new OkHttpClientBuilder();
        TimeUnit unit = TimeUnit.SECONDS;
        KotlinUtils.checkNotNullParameter(unit, "unit");
        builder.connectTimeout = TimeUtil.checkDuration(15L, unit);
        builder.readTimeout = TimeUtil.checkDuration(30L, unit);
        // Lets the client retry after a failed connection attempt, in addition to the URL-by-URL
        // fallback in fetchFirstSuccessfulBody.
        builder.retryOnConnectionFailure = true;
        httpClient = new OkHttpClient(builder);
    }

    /**
     * Builds an ordered fallback list: first the URL with the store prefix rewritten to the mirror
     * prefix, then toRawUrl of that result. Example: the store prefix followed by a/v.json becomes
     * the mirror prefix plus a/v.json, then the raw-repository base plus a/v.json.
     */
    public static List candidateUrls(String url) {
        // A URL that does not contain the store prefix keeps its text here, so a mirror URL stays
        // a mirror URL.
        String firstCandidate = StringUtils.replace(url, "https://store.example/app-store/", "https://store-mirror.example/");
        // The two entries are equal when the URL matches neither prefix, because toRawUrl then
        // returns it unchanged; duplicates are not removed.
        List trimmed = KotlinUtils.listOf(firstCandidate, toRawUrl(firstCandidate));

        Iterable source = trimmed;
        Collection dest = new ArrayList();
        for (Object obj : source) {
            Object value = (String) obj;

            // Blank entries are dropped, so a blank input URL yields an empty list.
            if (StringUtils.isBlank((String) value)) {
                // skip blank values
            } else {
                dest.add(value);
            }
        }
        return CollectionUtils.toList(dest);
    }

    // Returns the first non-blank body of a 2xx response among the given URLs, or null.
    public static String fetchFirstSuccessfulBody(List urls) {
        // URLs are tried in the given order, so the first one that yields a usable body wins and
        // later ones are never requested.
        for (String url : (List<String>) CollectionUtils.toList(urls)) {
            // Blank URLs are skipped without any request being made.
            if (StringUtils.isBlank(url)) {
                continue;
            }
            Response execute;
            // Any exception from building the request, such as a malformed URL, or from running
            // it, such as a timeout or an I/O error, moves on to the next URL instead of failing
            // the whole lookup.
            try {
                RequestBuilder builder = new RequestBuilder();
                builder.url(url);
                builder.header("Cache-Control", "no-cache");
                builder.header("User-Agent", "StoreClient/1.0.0");
                Request request = builder.build();

                // The call runs synchronously and blocks the calling thread until a response or a
                // failure.
                execute = new RealCall(httpClient, request, false).execute();
            } catch (Exception e) {
                continue;
            }

            String str = null;
            try {
                Throwable th = null;
                // The inner try records any throwable, so closeFinally can close the response and
                // still rethrow it. The outer catch then turns a failed body read into a skip to
                // the next URL.
                try {
                    int code = execute.code;
                    // Only 2xx statuses count. A 304 or a 404, for example, leaves str null, and
                    // the loop tries the next URL after the response is closed.
                    if (200 <= code && code < 300) {
                        ResponseBody body2 = execute.body;
                        if (body2 != null) {
                            str = body2.string();
                        }
                    }
                } catch (Throwable e) {
                    th = e;
                    throw e;
                } finally {
                    // The response is closed on every path, whether or not its body was read.
                    KotlinUtils.closeFinally(execute, th);
                }
            } catch (Exception e) {
                continue;
            }

            // A 2xx reply with an empty or whitespace-only body is treated like a failure, so the
            // next URL still gets a chance.
            if (str != null && !StringUtils.isBlank(str)) {
                return str;
            }
        }
        // Null means every URL was blank, failed, returned a non-2xx status or had a blank body;
        // an empty list also gives null.
        return null;
    }

    /**
     * Returns the package's version code and name, or null when the lookup throws for any reason,
     * including a package that is not installed (NameNotFoundException).
     */
    public static InstalledVersion getInstalledVersion(Context context, String packageName) {
        InstalledVersion installedVersion;
        KotlinUtils.checkNotNullParameter(context, "context");
        KotlinUtils.checkNotNullParameter(packageName, "packageName");
        try {
            PackageManager packageManager = context.getPackageManager();

            // From API 33 the flags come from PackageFlags.flags(); older releases pass 0.
            PackageInfo packageInfo = Build.VERSION.SDK_INT >= 33
                    ? packageManager.getPackageInfo(packageName, PackageFlags.flags())
                    : packageManager.getPackageInfo(packageName, 0);

            // getLongVersionCode exists from API 28 and includes the major version bits. Older
            // devices use the int versionCode field, widened to long.
            long j = Build.VERSION.SDK_INT >= 28 ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
            String str = packageInfo.versionName;

            // A package may have no versionName, so the numeric code is used as text instead; for
            // example, code 42 gives the name "42".
            if (str == null) {
                str = String.valueOf(j);
            }
            installedVersion = new InstalledVersion(j, str);
        } catch (Exception e) {
            installedVersion = null;
        }

        return installedVersion;
    }

    /**
     * Returns the array's non-blank string entries in their original order; a null array gives the
     * shared empty list.
     */
    public static List parseStringList(JSONArray jSONArray) {
        if (jSONArray == null) {
            return EmptyList.INSTANCE;
        }
        // until(0, length) covers indices 0 to length-1, so an empty array yields an empty list.
        IntRange range = KotlinUtils.until(0, jSONArray.length());
        Collection dest = new ArrayList();

        for (Iterator iterator = range.iterator(); ((IntIterator) iterator).hasNext;) {
            // optString turns non-string entries into text; a number 5, for example, becomes "5".
            String str = jSONArray.optString(((IntIterator) iterator).nextInt());
            KotlinUtils.checkNotNull(str);

            Object obj = null;
            // Blank or whitespace-only entries are dropped; for example, ["a", " ", "b"] gives
            // ["a", "b"].
            if (!(!StringUtils.isBlank(str))) {
                // blank entries are dropped
            } else {
                obj = str;
            }

            if (obj != null) {
                dest.add(obj);
            }
        }
        return (List) dest;
    }

    /**
     * Returns a new list with one StoreApp per input app, in the same order. Every field is taken
     * from the input except the last two, which hold the installed version code and name for the
     * app's package.
     */
    public static ArrayList withInstalledVersions(Context context, List list) {
        KotlinUtils.checkNotNullParameter(context, "context");
        KotlinUtils.checkNotNullParameter(list, "apps");
        // The list is presized to the input size when the input is a collection.
        ArrayList dest = new ArrayList(CollectionSize.collectionSizeOrDefault(list));

        for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            StoreApp storeApp = (StoreApp) iterator.next();

            // Makes one PackageManager lookup per app, so the cost grows with the list length.
            InstalledVersion expression = getInstalledVersion(context, storeApp.packageName);

            Long l;

            // Both installed fields come from the same lookup, so either both are set or both are
            // null, the latter when the package is missing.
            if (expression != null) {
                l = (Long) expression.versionCode;
            } else {
                l = null;
            }
            String str;
            if (expression != null) {
                str = (String) expression.versionName;
            } else {
                str = null;
            }
            int i = storeApp.latestVersionCode;
            int i2 = storeApp.minSdkVersion;
            String expression1 = storeApp.appId;
            // Each field is null-checked under its constructor parameter name, so an app with a
            // null field throws here instead of producing a copy.
            KotlinUtils.checkNotNullParameter(expression1, "id");
            String expression3 = storeApp.name;
            KotlinUtils.checkNotNullParameter(expression3, "name");
            String expression8 = storeApp.packageName;
            KotlinUtils.checkNotNullParameter(expression8, "packageName");

            String expression4 = storeApp.categoryEn;
            KotlinUtils.checkNotNullParameter(expression4, "categoryEn");
            String expression6 = storeApp.categoryVi;
            KotlinUtils.checkNotNullParameter(expression6, "categoryVi");

            String expression5 = storeApp.descriptionEn;
            KotlinUtils.checkNotNullParameter(expression5, "descriptionEn");
            String expression7 = storeApp.descriptionVi;
            KotlinUtils.checkNotNullParameter(expression7, "descriptionVi");

            List expression10 = storeApp.platforms;
            KotlinUtils.checkNotNullParameter(expression10, "platforms");
            String expression9 = storeApp.platformLabel;
            KotlinUtils.checkNotNullParameter(expression9, "platformLabel");

            List expression21 = storeApp.tagsEn;
            KotlinUtils.checkNotNullParameter(expression21, "tagsEn");
            List expression22 = storeApp.tagsVi;
            KotlinUtils.checkNotNullParameter(expression22, "tagsVi");
            String expression12 = storeApp.iconUrl;
            KotlinUtils.checkNotNullParameter(expression12, "iconUrl");
            String expression13 = storeApp.versionJsonUrl;
            KotlinUtils.checkNotNullParameter(expression13, "versionJsonUrl");
            String expression14 = storeApp.latestVersionName;
            KotlinUtils.checkNotNullParameter(expression14, "latestVersionName");
            String expression15 = storeApp.apkUrl;
            KotlinUtils.checkNotNullParameter(expression15, "apkUrl");
            String expression16 = storeApp.fallbackApkUrl;
            KotlinUtils.checkNotNullParameter(expression16, "fallbackApkUrl");
            String expression17 = storeApp.fileSize;
            KotlinUtils.checkNotNullParameter(expression17, "fileSize");

            String expression18 = storeApp.releaseDate;
            KotlinUtils.checkNotNullParameter(expression18, "releaseDate");
            String expression19 = storeApp.changelog;
            KotlinUtils.checkNotNullParameter(expression19, "changelog");
            String expression20 = storeApp.minOsLabel;
            KotlinUtils.checkNotNullParameter(expression20, "minOsLabel");

            // The argument order must match the constructor. latestVersionCode follows
            // versionJsonUrl, minSdkVersion follows changelog, and the installed code and name
            // come last.
            StoreApp storeApp2 = new StoreApp(
                    expression1,
                    expression3,
                    expression8,
                    expression4,
                    expression6,
                    expression5,
                    expression7,
                    expression10,
                    expression9,
                    expression21,
                    expression22,
                    expression12,
                    expression13,
                    i,
                    expression14,
                    expression15,
                    expression16,
                    expression17,
                    expression18,
                    expression19,
                    i2,
                    expression20,
                    l,
                    str);
            dest.add(storeApp2);
        }
        return dest;
    }

    // Maps a mirror URL to the matching raw repository URL; other URLs are returned unchanged.
    public static String toRawUrl(String url) {
        String base = null;

        // The mirror prefix is tested first, then the store prefix; the false argument makes both
        // matches case-sensitive.
        if (StringUtils.startsWith(url, "https://store-mirror.example/", false)) {
            base = "https://store-mirror.example/";

        } else if (StringUtils.startsWith(url, "https://store.example/app-store/", false)) {
            base = "https://store.example/app-store/";

        } else {
            return url;
        }

        // Example: for the mirror prefix followed by a/v.json, only a/v.json is kept, and it is
        // then appended to the raw-repository base.
        String stripped = StringUtils.removePrefix(url, base);
        return "https://raw.githubusercontent.com/example-dev/app-store/main/".concat(stripped);
    }
}
