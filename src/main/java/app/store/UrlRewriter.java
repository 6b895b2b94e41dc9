/*
 * Normalizes store URLs onto one canonical base. URLs already under that base are kept. URLs
 * matching the other main-branch base or a listed mirror, as tested by StringsKt.startsWith, become
 * the canonical base followed by the URL with the matched prefix cut off by StringsKt.removePrefix.
 * All other URLs pass through unchanged.
 */
package app.store;

import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public abstract class UrlRewriter {

    /**
     * Mirrors are tried in list order and the first match wins.
     */
    public static final List mirrors = CollectionsKt.listOf(new String[]{"https://store-one.example/", "https://store-two.example/", "https://store-three.example/", "https://store-four.example/app-store/"});

    /** Maps legacy raw and mirror URLs onto the raw "refs/heads/main" base. */
    public static String rewriteUrl(String url) {
        String rawGitHubBase = AppRepositoryKt.getRepositoryBase();
        // The canonical base is checked first, so URLs that were already rewritten come back
        // unchanged.
        if (StringsKt.startsWith(url, rawGitHubBase, false)) {
            return url;
        }
        String defaultBase = "https://raw.githubusercontent.com/example-user/app-store/main/";
        if (StringsKt.startsWith(url, defaultBase, false)) {
            String path = StringsKt.removePrefix(url, defaultBase);
            return rawGitHubBase.concat(path);
        }
        Iterator it = mirrors.iterator();
        Object candidate;
        while (true) {
            if (!it.hasNext()) {
                candidate = null;
                break;
            }
            candidate = it.next();
            if (StringsKt.startsWith(url, (String) candidate, false)) {
                break;
            }
        }
        String mirror = (String) candidate;
        return mirror != null ? rawGitHubBase.concat(StringsKt.removePrefix(url, mirror)) : url;
    }
}
