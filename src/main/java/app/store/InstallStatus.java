/*
 * Lists the three install statuses an app can be reported in.
 */
package app.store;

public enum InstallStatus {
    NOT_INSTALLED,
    UPDATE_AVAILABLE,
    UP_TO_DATE;
}
