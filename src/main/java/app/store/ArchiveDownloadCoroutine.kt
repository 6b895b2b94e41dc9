/*
 * Downloads a saved archive APK for a store app, with the same state, error and cleanup flow as
 * the regular app download. The file is identified by a key derived from the archive key, its
 * version is labelled saved, and it installs through installApkFile.
 */
package app.store

import android.widget.Toast
import com.melmetia.appstore.MainActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The archiveKey is passed to ApkDownloader unchanged and is also hashed into the file key. State
 * updates and job tracking still use app.appId, so archive and regular downloads of one app share
 * a single state entry and a single job entry.
 */
internal class ArchiveDownloadCoroutine(
    private val activity: MainActivity,
    private val app: StoreApp,
    private val archiveKey: String,
    private val vi: Boolean
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val finished = Ref.BooleanRef()
        try {
            activity.updateDownloadState(app.appId, DownloadProgress(0, 0L, -1L, 0L))
            // hashCode can be negative, which gives a key such as archive--42. Two different
            // archive keys with equal hashes map to the same key.
            val key = "archive-${archiveKey.hashCode()}"
            val apk = withContext(Dispatchers.IO) {
                // Progress mode 1 here, against 0 in the app download, is the only change to the
                // progress action's arguments.
                ApkDownloader(
                    activity,
                    listOf(app.apkUrl, app.fallbackApkUrl),
                    key,
                    "saved",
                    DownloadProgressAction(finished, activity, app, 1),
                    app.sha256,
                    archiveKey,
                ).run()
            }
            finished.element = true
            activity.updateDownloadState(app.appId, IdleState.INSTANCE)
            activity.installApkFile(apk)
        } catch (e: CancellationException) {
            finished.element = true
            activity.updateDownloadState(app.appId, IdleState.INSTANCE)
        } catch (e: Exception) {
            finished.element = true
            activity.updateDownloadState(app.appId, ErrorState(e.message ?: "Download error"))
            // Unlike the app download, this message does not name the app.
            Toast.makeText(activity, if (vi) "Tải APK thất bại: ${e.message}" else "APK download failed: ${e.message}", Toast.LENGTH_LONG).show()
        } finally {
            activity.downloadJobs.remove(app.appId)
        }
    }
}
