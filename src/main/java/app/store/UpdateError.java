/*
 * Result variant meaning the update check failed, carrying the reason shown to the user.
 */
package app.store;

public final class UpdateError extends UpdateCheckResult {
    public final String message;

    public UpdateError(String message) {
        this.message = message;
    }
}
