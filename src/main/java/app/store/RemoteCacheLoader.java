/*
 * Chooses which JSON text to use: the producer's result if the validator accepts it, which is then
 * written to the cache; otherwise the cached text if it validates; otherwise nothing. Every
 * producer, reader, writer and validator call runs inside its own try, and a result that is a
 * w2.d_2 counts as absent, or as false for the validator.
 */
package app.store;

public final class RemoteCacheLoader {

    public final h3.a_2 cacheReader;

    public final h3.l_2 cacheWriter;

    public final h3.l_2 validator;

    public RemoteCacheLoader(SyncTask syncTask, SnapshotWriter snapshotWriter, ManifestValidator manifestValidator) {
        this.cacheReader = syncTask;
        this.cacheWriter = snapshotWriter;
        this.validator = manifestValidator;
    }

    /** Prefers a valid remote document (and caches it), falling back to a valid cached one. */
    public final JsonSnapshot resolve(h3.a_2 producer) {
        Object remoteResult;
        try {
            remoteResult = (String) producer.invoke();
        } catch (Throwable th) {
            remoteResult = z2.f_2.Y(th);
        }
        if (remoteResult instanceof w2.d_2) {
            remoteResult = null;
        }
        String remoteJson = validate((String) remoteResult);
        if (remoteJson != null) {
            try {
                // A failed cache write is swallowed; the remote text is still returned and tagged
                // REMOTE.
                this.cacheWriter.e(remoteJson);
            } catch (Throwable th2) {
                z2.f_2.Y(th2);
            }
            return new JsonSnapshot(remoteJson, CacheSource.REMOTE);
        }
        Object cacheResult;
        try {
            cacheResult = (String) this.cacheReader.invoke();
        } catch (Throwable th3) {
            cacheResult = z2.f_2.Y(th3);
        }
        if (cacheResult instanceof w2.d_2) {
            cacheResult = null;
        }
        String cachedJson = validate((String) cacheResult);
        // When neither source validates, the snapshot carries null text and CacheSource.NONE.
        return new JsonSnapshot(cachedJson, cachedJson != null ? CacheSource.CACHE : CacheSource.NONE);
    }

    /**
     * Returns the input only when the validator yields true; a null input returns null without
     * calling the validator.
     */
    public final String validate(String str) {
        Object result;
        if (str == null) {
            return null;
        }
        try {
            result = (Boolean) this.validator.e(str);
        } catch (Throwable th) {
            result = z2.f_2.Y(th);
        }
        if (result instanceof w2.d_2) {
            result = Boolean.FALSE;
        }
        if (((Boolean) result).booleanValue()) {
            return str;
        }
        return null;
    }
}
