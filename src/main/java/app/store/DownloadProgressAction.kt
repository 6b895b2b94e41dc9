/*
 * Moves each progress report to the main thread. There, variant 0 runs TimedDownloadCoroutine and
 * any other variant runs DownloadCoroutine, both with the shared finished flag and app.
 * Main.immediate avoids a redispatch when the caller is already on the main thread.
 */
package app.store

import com.melmetia.appstore.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

/** Downloader progress callback that hands each update to the main thread. */
class DownloadProgressAction(private val finished: Ref.BooleanRef,
                             private val activity: MainActivity, private val app: StoreApp, private val variant: Int) : suspend (Int, Long, Long, Long) -> Unit {

    override suspend fun invoke(progressPct: Int, bytesRead: Long, totalBytes: Long, elapsedMs: Long) {
        withContext(Dispatchers.Main.immediate) {
            if (variant == 0) (TimedDownloadCoroutine(finished, activity, app, progressPct, bytesRead, totalBytes, elapsedMs, null) as suspend (CoroutineScope) -> Any?)(this)
            else (DownloadCoroutine(finished, activity, app, progressPct, bytesRead, totalBytes, elapsedMs, null) as suspend (CoroutineScope) -> Any?)(this)
        }
    }
}
