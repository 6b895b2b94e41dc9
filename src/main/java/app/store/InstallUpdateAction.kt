/*
 * Downloads the self-update APK on the IO dispatcher, trying apkUrl and then fallbackApkUrl, and
 * reports progress through ProgressUpdater. Back on the caller's context it updates the dialog and
 * passes the file to activity.installFile. The buttons and progress views are touched only outside
 * the IO block.
 */
package app.store

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.melmetia.appstore.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import kotlin.jvm.internal.Ref

/** Downloads the self-update APK and hands it to the installer. */
class InstallUpdateAction(private val activity: MainActivity,
                          private val update: SelfUpdateInfo, private val dialog: AlertDialog, private val installButton: Button,
                          private val isVietnamese: Boolean, private val progressLayout: LinearLayout,
                          private val secondaryButton: Button?, private val progressBar: ProgressBar, private val percentText: TextView, private val detailText: TextView) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // Flag shared with ProgressUpdater. It is set true once the download has either
            // finished or thrown.
            val progressState = Ref.BooleanRef()
            try {
                val downloadedFile: File = withContext(Dispatchers.IO) {
                    ApkDownloader(
                        activity, listOf(update.apkUrl, update.fallbackApkUrl), "demo-appstore", update.versionName,
                        ProgressUpdater(progressState, progressBar, percentText, detailText),
                        update.sha256, null
                    ).run()
                }
                progressState.element = true
                // For a forced update the dialog stays open and the button is re-enabled for
                // another install. Otherwise the dialog closes before installing.
                if (update.forceUpdate) {
                    installButton.isEnabled = true
                    installButton.text = if (isVietnamese) "Cài đặt lại" else "Install Again"
                    progressLayout.visibility = View.GONE
                } else {
                    dialog.dismiss()
                }
                activity.installFile(downloadedFile)
            } catch (exception: Exception) {
                // This catches any exception from the download or from installFile, and it
                // restores the buttons.
                progressState.element = true
                progressLayout.visibility = View.GONE
                installButton.isEnabled = true
                secondaryButton?.isEnabled = true
                Toast.makeText(activity, if (isVietnamese) "Tải cập nhật thất bại: ${exception.message}" else "Update failed: ${exception.message}", Toast.LENGTH_LONG).show()
            }
        } finally {
            // This runs after success and after failure, so selfUpdateJob is cleared either way.
            activity.selfUpdateJob = null
        }
    }
}
