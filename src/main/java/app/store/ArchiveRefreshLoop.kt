/*
 * Polls the archive while the given scope is active. On start it loads whichever section is
 * showing. After that, every 15 seconds it reloads the archive, but only when that tab is open and
 * no refresh is running.
 */
package app.store

import com.melmetia.appstore.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal class ArchiveRefreshLoop(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The archive gets a full refresh only when nothing is loaded yet. The themes tab loads
        // nothing here.
        if (activity.currentTab == Section.ARCHIVE) activity.loadArchive(activity.archivedApps.isEmpty(), false)
        else if (activity.currentTab != Section.THEMES && !activity.isRefreshing) activity.loadApps(false, false)
        while (scope.isActive) {
            delay(15000L)
            if (activity.currentTab == Section.ARCHIVE && !activity.isRefreshing) {
                activity.loadArchive(false, false)
            }
        }
    }
}
