package app.store;

import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class CachedArchiveLookup extends Lambda implements Function0 {
    public final boolean $isArchiveKey;
    public final String $sha256;

    public CachedArchiveLookup(boolean z, String str) {
        super(0);
        this.$isArchiveKey = z;
        this.$sha256 = str;
    }

    @Override
    public final Object invoke() {
        String text;
        if (this.$isArchiveKey) {
            ConcurrentHashMap cache = AppRepositoryKt.getDownloadLocks();
            text = AppRepositoryKt.fetchText(this.$sha256);
        } else {
            text = null;
        }
        return text;
    }
}
