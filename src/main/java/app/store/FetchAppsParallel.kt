/*
 * Builds the catalog result by loading every entry of the apps array concurrently, one async per
 * index, while the self-update entry resolves at the same time. coroutineScope makes run wait for
 * all children, and it cancels the rest if one fails.
 */
package app.store

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import org.json.JSONArray
import org.json.JSONObject

internal class FetchAppsParallel(
    private val array: JSONArray,
    private val snapshot: JsonSnapshot,
    private val context: Context,
    private val selfApp: JSONObject?,
    private val fromRemote: Boolean
) {
    suspend fun run() = coroutineScope {
        // Resolve the selfApp entry alongside the app list, in parallel.
        val selfUpdateDeferred = async { (LatestVersionFetcher(context, selfApp, fromRemote, null) as suspend (CoroutineScope) -> Any?)(this) as SelfUpdateInfo? }

        // awaitAll keeps the array order, so apps[i] matches array index i, and an empty array
        // gives an empty list.
        val apps = (0 until array.length()).map { i ->
            async { (AppInfoLoader(array, i, context, fromRemote, null) as suspend (CoroutineScope) -> Any?)(this) as StoreApp }
        }.awaitAll()

        // The source is copied from the snapshot, so the result records where the JSON came from.
        StoreCatalogResult(
            apps,
            selfUpdateDeferred.await(),
            snapshot.source,
        )
    }
}
