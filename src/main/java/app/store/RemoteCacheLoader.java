/*
 * Chooses which JSON text to use: the producer's result if the validator accepts it, which is then
 * written to the cache; otherwise the cached text if it validates; otherwise nothing. Every
 * producer, reader, writer and validator call runs inside its own try, and a result that is a
 * Result.Failure counts as absent, or as false for the validator.
 */
package app.store;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class RemoteCacheLoader {

    public final Function0 cacheReader;

    public final Function1 cacheWriter;

    public final Function1 validator;

    public RemoteCacheLoader(SyncTask syncTask, SnapshotWriter snapshotWriter, ManifestValidator manifestValidator) {
        this.cacheReader = syncTask;
        this.cacheWriter = snapshotWriter;
        this.validator = manifestValidator;
    }

    /** Prefers a valid remote document (and caches it), falling back to a valid cached one. */
    public final JsonSnapshot resolve(Function0 producer) {
        Object remoteResult;
        try {
            remoteResult = (String) producer.invoke();
        } catch (Throwable error) {
            remoteResult = ResultKt.createFailure(error);
        }
        if (remoteResult instanceof Result.Failure) {
            remoteResult = null;
        }
        String remoteJson = validate((String) remoteResult);
        if (remoteJson != null) {
            try {
                // A failed cache write is swallowed; the remote text is still returned and tagged
                // REMOTE.
                this.cacheWriter.invoke(remoteJson);
            } catch (Throwable error) {
                ResultKt.createFailure(error);
            }
            return new JsonSnapshot(remoteJson, CacheSource.REMOTE);
        }
        Object cacheResult;
        try {
            cacheResult = (String) this.cacheReader.invoke();
        } catch (Throwable error) {
            cacheResult = ResultKt.createFailure(error);
        }
        if (cacheResult instanceof Result.Failure) {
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
    public final String validate(String json) {
        Object result;
        if (json == null) {
            return null;
        }
        try {
            result = (Boolean) this.validator.invoke(json);
        } catch (Throwable error) {
            result = ResultKt.createFailure(error);
        }
        if (result instanceof Result.Failure) {
            result = Boolean.FALSE;
        }
        if (((Boolean) result).booleanValue()) {
            return json;
        }
        return null;
    }
}
