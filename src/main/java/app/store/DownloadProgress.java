/*
 * Immutable InstallState recording one download snapshot: percent done, bytes received, total
 * bytes and current speed. equals compares all four fields, and hashCode folds them together with
 * the multiplier 31, so equal snapshots hash alike. toString labels the snapshot as Downloading.
 */
package app.store;

public final class DownloadProgress extends InstallState {
    public final int percent;
    public final long downloadedBytes;
    public final long totalBytes;
    public final long speedBytesPerSec;

    @Override
    public final String toString() {
        return "Downloading(percent=" + this.percent + ", downloadedBytes=" + this.downloadedBytes + ", totalBytes=" + this.totalBytes + ", speedBytesPerSec=" + this.speedBytesPerSec + ")";
    }

    @Override
    public final int hashCode() {
        // The fields are combined in declaration order; reordering them would change hash values
        // but not equality.
        return (((((Integer.hashCode(this.percent) * 31) + Long.hashCode(this.downloadedBytes)) * 31) + Long.hashCode(this.totalBytes)) * 31) + Long.hashCode(this.speedBytesPerSec);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DownloadProgress)) {
            return false;
        }
        DownloadProgress downloadProgress = (DownloadProgress) other;
        return this.percent == downloadProgress.percent && this.downloadedBytes == downloadProgress.downloadedBytes && this.totalBytes == downloadProgress.totalBytes && this.speedBytesPerSec == downloadProgress.speedBytesPerSec;
    }

    public DownloadProgress(int percent, long downloadedBytes, long totalBytes, long speedBytesPerSec) {
        this.percent = percent;
        this.downloadedBytes = downloadedBytes;
        this.totalBytes = totalBytes;
        this.speedBytesPerSec = speedBytesPerSec;
    }
}
