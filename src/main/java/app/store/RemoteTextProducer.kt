/*
 * The store's remote producers, handed to RemoteCacheLoader.resolve: code 3 fetches the catalog
 * apps.json under the store's repository base, code 2 the archive folder listing. Both return the
 * body text, or null when the fetch fails.
 */
package app.store

class RemoteTextProducer(private val code: Int) : () -> String? {
    override fun invoke(): String? = when (code) {
        3 -> fetchText(repositoryBase + "apps.json")
        else -> fetchText(archiveListingUrl)
    }
}
