/*
 * A no-argument function that returns the text fetched from url through AppRepositoryKt.fetchText
 * when fetchRemote is true, and returns null without any fetch otherwise.
 */
package app.store;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class CachedArchiveLookup extends Lambda implements Function0 {
    public final boolean fetchRemote;
    public final String url;

    public CachedArchiveLookup(boolean fetchRemote, String url) {
        super(0);
        this.fetchRemote = fetchRemote;
        this.url = url;
    }

    @Override
    public final Object invoke() {
        String text;
        if (this.fetchRemote) {
            text = AppRepositoryKt.fetchText(this.url);
        } else {
            text = null;
        }
        return text;
    }
}
