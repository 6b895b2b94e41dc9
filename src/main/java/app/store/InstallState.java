/*
 * The download state of one app on screen, kept per appId by MainActivity and read by the list
 * adapter: IdleState, DownloadProgress or ErrorState.
 */
package app.store;

public abstract class InstallState {
}
