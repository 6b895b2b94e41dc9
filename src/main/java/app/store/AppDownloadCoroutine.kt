/*
 * Runs a store app's download as a suspend function. It marks the app's download state as started,
 * fetches the APK off the main thread, then sets the state back to idle and installs the file. A
 * failure sets an error state and shows a toast, and every exit removes the app's job entry.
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
 * Background download for store apps. Downloads the app's APK while tracking
 * progress, then hands the file to the installer.
 */
internal class AppDownloadCoroutine(
    private val activity: MainActivity,
    private val app: StoreApp,
    private val vi: Boolean
) : suspend (CoroutineScope) -> Unit {
    /**
     * Every exit path sets the shared flag before it writes the final state. The catch order
     * matters: CancellationException is itself an Exception, so listing it first keeps a cancelled
     * download from being shown as an error.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val finished = Ref.BooleanRef()
        try {
            activity.updateDownloadState(app.appId, DownloadProgress(0, 0L, -1L, 0L))
            // Only the blocking download runs on Dispatchers.IO. The state update and the install
            // run on the caller's context after withContext returns.
            val apk = withContext(Dispatchers.IO) {
                // The primary URL and the fallback URL are passed in that order. Mode 0 in the
                // progress action is what separates this path from the archive download.
                ApkDownloader(
                    activity,
                    listOf(app.apkUrl, app.fallbackApkUrl),
                    app.appId,
                    app.latestVersionName,
                    DownloadProgressAction(finished, activity, app, 0),
                    app.sha256,
                    null,
                ).run()
            }
            finished.element = true
            activity.updateDownloadState(app.appId, IdleState.INSTANCE)
            activity.installFile(apk)
        } catch (e: CancellationException) {
            finished.element = true
            activity.updateDownloadState(app.appId, IdleState.INSTANCE)
        } catch (e: Exception) {
            finished.element = true
            activity.updateDownloadState(app.appId, ErrorState(e.message ?: "Download error"))
            // The vi flag picks the Vietnamese text. A null exception message appears as null in
            // the toast, while the error state falls back to fixed text.
            Toast.makeText(activity, if (vi) "Tải ${app.name} thất bại: ${e.message}" else "Failed to download ${app.name}: ${e.message}", Toast.LENGTH_LONG).show()
        } finally {
            // This runs on success, cancellation and failure alike, so downloadJobs never keeps an
            // entry for a finished download.
            activity.downloadJobs.remove(app.appId)
        }
    }
}
