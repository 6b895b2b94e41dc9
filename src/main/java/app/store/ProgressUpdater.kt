/*
 * Passes one download progress report to DownloadProgressUpdater on the main dispatcher, so
 * background callers can report progress without touching views themselves.
 */
package app.store

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ProgressUpdater(
    private val progressState: kotlin.jvm.internal.Ref.BooleanRef,
    private val progressBar: android.widget.ProgressBar,
    private val percentView: android.widget.TextView,
    private val detailView: android.widget.TextView
) : suspend (Int, Long, Long, Long) -> Unit {
    override suspend fun invoke(progress: Int, downloadedBytes: Long, totalBytes: Long, speed: Long) {
        // Main.immediate runs the update at once, without re-dispatching, when the caller is
        // already on the main thread.
        withContext(Dispatchers.Main.immediate) {
            (DownloadProgressUpdater(progressState, progress, progressBar, percentView, downloadedBytes, totalBytes, speed, detailView, null) as suspend (CoroutineScope) -> Any?)(this)
        }
    }
}
