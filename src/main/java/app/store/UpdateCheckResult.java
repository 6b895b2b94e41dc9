/*
 * Base of the store's own update-check results: UpToDate, UpdateAvailable or UpdateError.
 */
package app.store;

public abstract class UpdateCheckResult {
}
