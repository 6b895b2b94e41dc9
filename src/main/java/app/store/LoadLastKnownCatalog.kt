/*
 * Reads the stored catalog-last-known.json snapshot and turns it into a StoreCatalogResult. A
 * missing body gives an empty result with source NONE. Otherwise the JSON's apps array and selfApp
 * object go to FetchAppsParallel.
 */
package app.store

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

internal class LoadLastKnownCatalog(private val context: Context) {
    suspend fun run(): StoreCatalogResult {
        val snapshot = openVersionFile(
            context = context,
            relativePath = "catalog-last-known.json",
            validatorKind = ManifestValidator(2),
        ).resolve(RemoteTextProducer(3))
        val body = snapshot.body ?: return StoreCatalogResult(emptyList(), null, CacheSource.NONE)
        // If the body is not valid JSON, JSONObject throws, and the error reaches the caller.
        val json = JSONObject(body)
        // Entries are told to load remotely only when the snapshot itself came from the network.
        val fromRemote = snapshot.source == CacheSource.REMOTE
        return FetchAppsParallel(
            array = json.optJSONArray("apps") ?: JSONArray(),
            snapshot = snapshot,
            context = context,
            selfApp = json.optJSONObject("selfApp"),
            fromRemote = fromRemote,
        ).run()
    }
}
