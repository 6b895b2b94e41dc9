/*
 * Waits 900 ms, then settles a pending archive download, but only if the activity still holds this
 * same file and package. If the package is not installed, it clears the pending pair and installs
 * the file. Otherwise it just clears the pair.
 */
package app.store

import com.melmetia.appstore.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import java.io.File

internal class ClearStaleDownload(private val activity: MainActivity, private val file: File, private val packageName: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(900L)
        // If another download replaced the pending pair during the delay, nothing is touched.
        if (activity.pendingArchiveFile == file && activity.pendingArchivePackage == packageName) {
            val installed = getInstalledVersion(activity, packageName)
            if (installed == null) {
                // The pending pair is cleared before installFile runs, so installation starts with
                // no pending download recorded.
                activity.pendingArchiveFile = null
                activity.pendingArchivePackage = null
                activity.installFile(file)
            } else {
                activity.pendingArchiveFile = null
                activity.pendingArchivePackage = null
            }
        }
    }
}
