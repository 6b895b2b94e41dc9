package app.store;

import java.util.concurrent.ConcurrentHashMap;

public final class CachedArchiveLookup extends i3.i_2 implements h3.a_2 {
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
            ConcurrentHashMap cache = AppRepositoryKt.cache;
            text = AppRepositoryKt.fetchCachedJsonText(this.$sha256);
        } else {
            text = null;
        }
        return text;
    }
}
