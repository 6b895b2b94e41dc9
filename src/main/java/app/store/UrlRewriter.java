/*
 * Normalizes store URLs onto one canonical base. URLs already under that base are kept. URLs
 * matching the other main-branch base or a listed mirror, as tested by o3.k_2.z2, become the
 * canonical base followed by o3.k_2.s2 of the matched prefix and the URL. All other URLs pass
 * through unchanged.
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
    public static String rewriteUrl(String str) {
        String rawGitHubBase = AppRepositoryKt.getRepositoryBase();
        // The canonical base is checked first, so URLs that were already rewritten come back
        // unchanged.
        if (StringsKt.startsWith(str, rawGitHubBase, false)) {
            return str;
        }
        String defaultBase = "https://raw.githubusercontent.com/example-user/app-store/main/";
        if (StringsKt.startsWith(str, defaultBase, false)) {
            String path = StringsKt.removePrefix(str, defaultBase);
            return rawGitHubBase.concat(path);
        }
        Iterator it = mirrors.iterator();
        Object next;
        while (true) {
            if (!it.hasNext()) {
                next = null;
                break;
            }
            next = it.next();
            if (StringsKt.startsWith(str, (String) next, false)) {
                break;
            }
        }
        String mirror = (String) next;
        return mirror != null ? rawGitHubBase.concat(StringsKt.removePrefix(str, mirror)) : str;
    }
}
