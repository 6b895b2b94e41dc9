/*
 * Downloads one store app's APK on the IO dispatcher, hands the file to the activity to install,
 * and reports each stage through activity.updateDownloadState keyed by the app id.
 */
package app.store

import android.widget.Toast
import com.melmetia.appstore.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

class ApkDownloadTask(private val activity: MainActivity, private val item: StoreApp, private val vi: Boolean) {
    suspend fun run() {
        val id = item.appId
        try {
            activity.updateDownloadState(id, DownloadProgress(0, 0, -1, 0))
            val versionName = item.latestVersionName
            // The primary URL comes before the fallback URL, and ApkDownloader gets both together
            // with the expected sha256 and a progress reporter for this item.
            val dls = listOf(item.apkUrl, item.fallbackApkUrl)
            val file = withContext(Dispatchers.IO) {
                ApkDownloader(
                    activity,
                    dls,
                    id,
                    versionName,
                    ProgressReportCoroutine(activity, item, null),
                    item.sha256
                ).run()
            }
            // The state becomes Idle before installApk is called and DownloadIdle once it returns.
            activity.updateDownloadState(id, Idle)
            activity.installApk(file)
            activity.updateDownloadState(id, DownloadIdle)
        } catch (e: CancellationException) {
            activity.updateDownloadState(id, DownloadIdle)
        } catch (e: Exception) {
            activity.updateDownloadState(id, ErrorState(e.message ?: "Download error"))
            val errorMsg = if (vi) {
                "Tải ${item.name} thất bại: ${e.message}"
            } else {
                "Failed to download ${item.name}: ${e.message}"
            }
            Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show()
        } finally {
            activity.downloadJobs.remove(id)
        }
    }
}
