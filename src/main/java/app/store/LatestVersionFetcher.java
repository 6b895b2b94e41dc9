/*
 * Runs the store's own version check. Candidate URLs from the optional config come first, followed
 * by a built-in default list, and the JSON returned by loadLatestVersionJson is turned into update
 * info only when its versionCode exceeds 20. f and d follow the same copy-then-run pattern as
 * AppInfoLoader, and h returns either parseUpdateInfo's result or null.
 */
package app.store;

import android.content.Context;

import java.util.List;

import org.json.JSONObject;

/**
 * Loads version.json from the config's versionJsonUrl candidates followed by
 * the default URL, and returns the parsed update info only if its versionCode
 * is greater than 20, otherwise null.
 */
public final class LatestVersionFetcher extends b3.i_2 implements h3.p_2 {
    public final Context context;
    public final JSONObject config;
    public final boolean forceRefresh;

    public LatestVersionFetcher(Context context, JSONObject config, boolean forceRefresh,
            z2.e_2 continuation) {
        super(2, continuation);
        this.context = context;
        this.config = config;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public final Object h(Object obj) {
        z2.f_2.I1(obj);
        JSONObject config = this.config;
        // A null config or a missing key both give an empty string, which still goes through
        // parseUrlList.
        String url = config != null ? config.optString("versionJsonUrl") : null;
        if (url == null) {
            url = "";
        }
        List defaultUrls = AppRepositoryKt.parseUrlList(
                "https://raw.githubusercontent.com/example-dev/app-store/refs/heads/main/appstore/version.json");
        // The config candidates are placed before the defaults, and x2.k_2.n2 is applied to the
        // combined list.
        List candidates = x2.k_2.n2(x2.k_2.v2(AppRepositoryKt.parseUrlList(url), defaultUrls));
        JSONObject versionJson = AppRepositoryKt.loadLatestVersionJson(this.context, candidates,
                this.forceRefresh, false, 8);
        if (versionJson != null) {
            try {
                // For example, versionCode 21 is parsed, while 20 or a missing key (read as 0)
                // returns null; an exception from parseUpdateInfo also gives null.
                if (versionJson.optInt("versionCode", 0) > 20) {
                    return AppRepositoryKt.parseUpdateInfo(versionJson);
                }
                return null;
            } catch (Exception ignored) {
                return null;
            }
        }
        return null;
    }

    @Override
    public final Object d(Object obj, Object obj2) {
        return ((LatestVersionFetcher) f((p3.x_2) obj,
                (z2.e_2) obj2)).h(w2.h_2.a);
    }

    @Override
    public final z2.e_2 f(Object obj, z2.e_2 continuation) {
        return new LatestVersionFetcher(this.context, this.config, this.forceRefresh, continuation);
    }
}
