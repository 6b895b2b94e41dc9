/*
 * Carries one progress snapshot for an app from a background download callback to the UI thread.
 * When run, it rebuilds the snapshot as a DownloadProgress and hands it to the activity under the
 * app's id.
 */
package app.store;

import com.melmetia.appstore.MainActivity;

public final class InstallStateRunnable implements Runnable {
    public final MainActivity activity;
    public final StoreApp app;
    public final int statusCode;
    public final long bytesDone;
    public final long bytesTotal;
    public final long elapsedMillis;

    public InstallStateRunnable(MainActivity activity, StoreApp app, int statusCode, long bytesDone, long bytesTotal, long elapsedMillis) {
        this.activity = activity;
        this.app = app;
        this.statusCode = statusCode;
        this.bytesDone = bytesDone;
        this.bytesTotal = bytesTotal;
        this.elapsedMillis = elapsedMillis;
    }

    @Override
    public final void run() {
        // All values were fixed in the constructor, so this reports the state as captured when the
        // callback fired, not any later state.
        activity.updateDownloadState(app.appId, new DownloadProgress(statusCode, bytesDone, bytesTotal, elapsedMillis));
    }
}
