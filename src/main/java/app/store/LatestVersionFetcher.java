/*
 * Runs the store's own version check. Candidate URLs from the optional config come first, followed
 * by a built-in default list, and the JSON returned by loadLatestVersionJson is turned into update
 * info only when its versionCode exceeds 20. create and invoke follow the same copy-then-run pattern
 * as AppInfoLoader, and invokeSuspend returns either parseUpdateInfo's result or null.
 */
package app.store;

import android.content.Context;

import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Loads version.json from the config's versionJsonUrl candidates followed by
 * the default URL, and returns the parsed update info only if its versionCode
 * is greater than 20, otherwise null.
 */
public final class LatestVersionFetcher extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;
    public final JSONObject config;
    public final boolean forceRefresh;

    public LatestVersionFetcher(Context context, JSONObject config, boolean forceRefresh,
            Continuation continuation) {
        super(2, continuation);
        this.context = context;
        this.config = config;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // A null config or a missing key both give an empty string, which still goes through
        // parseUrlList.
        String url = config != null ? config.optString("versionJsonUrl") : null;
        if (url == null) {
            url = "";
        }
        List defaultUrls = AppRepositoryKt.parseUrlList(
                AppRepositoryKt.getRepositoryBase() + "appstore/version.json");
        // The config candidates are placed before the defaults, and distinct is applied to the
        // combined list.
        List candidates = CollectionsKt.distinct(CollectionsKt.plus((Collection) AppRepositoryKt.parseUrlList(url), (Iterable) defaultUrls));
        JSONObject versionJson = AppRepositoryKt.loadLatestVersionJson(this.context, candidates,
                this.forceRefresh, false);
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
    public final Object invoke(Object scope, Object continuation) {
        return ((LatestVersionFetcher) create((CoroutineScope) scope,
                (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new LatestVersionFetcher(this.context, this.config, this.forceRefresh, continuation);
    }
}
