/*
 * Where a loaded JSON document came from: nothing usable (NONE), the last saved copy (CACHE) or a
 * fresh download (REMOTE).
 */
package app.store;

public enum CacheSource {
    NONE,
    CACHE,
    REMOTE;
}
