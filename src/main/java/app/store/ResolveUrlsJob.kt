/*
 * Builds a StoreCatalogResult by running one update-info fetch and one loader per items entry
 * concurrently in the given scope.
 */
package app.store

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

class ResolveUrlsJob(
    private val items: JSONArray,
    private val failFast: Boolean,
    private val config: JSONObject,
    private val context: Context,
) {
    suspend fun invoke(scope: CoroutineScope): StoreCatalogResult {
        // Started first so it overlaps the per-item loads, and awaited only after they all finish.
        val selfUpdateDeferred = scope.async { FetchUpdateInfo(config = config) }
        // An empty array skips async entirely, and awaitAll returns the apps in index order.
        val apps = if (items.length() == 0) emptyList() else {
            (0 until items.length()).map { i -> scope.async { AppFromJsonLoader(items = items, index = i, context = context) } }.awaitAll()
        }
        val updateInfo = selfUpdateDeferred.await()
        return StoreCatalogResult(apps, updateInfo, failFast)
    }
}
