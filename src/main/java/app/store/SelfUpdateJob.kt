/*
 * Updates the app from the main activity: the APK is downloaded on the IO dispatcher with progress
 * shown on the self-update button, then installed, and any failure shows a toast.
 */
package app.store

import android.widget.Toast
import com.melmetia.appstore.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun MainActivity.selfUpdateJob(info: SelfUpdateInfo, isUpdate: Boolean) {
    try {
        btnSelfUpdate.isEnabled = false
        btnSelfUpdate.text = "0%"
        val reporter = StatusReportCoroutine(this@selfUpdateJob, null)
        // Both the primary and fallback URLs go to the downloader, primary first.
        val apkUrls = listOf(info.apkUrl, info.fallbackApkUrl)
        val saved = withContext(Dispatchers.IO) {
            ApkDownloader(
                context = this@selfUpdateJob,
                versionDisplay = info.versionName,
                packageName = "sample-market",
                targetUrls = apkUrls,
                onProgress = reporter,
                expectedSha256 = info.sha256,
            ).run()
        }
        installApk(saved)
    } catch (e: Exception) {
        // isUpdate chooses the language: Vietnamese when true, English otherwise.
        Toast.makeText(this@selfUpdateJob, if (isUpdate) "Tải cập nhật thất bại: ${e.message}" else "Update failed: ${e.message}", Toast.LENGTH_LONG).show()
    } finally {
        // The finally block resets the button and clears the job reference, whether the download
        // succeeds or fails.
        btnSelfUpdate.isEnabled = true
        btnSelfUpdate.text = if (isUpdate) "Cập nhật" else "Update"
        selfUpdateJob = null
    }
}
