/*
 * Fetches version descriptors and caches them, then builds update and installed-version data from
 * them. loadLatestVersionJson hashes each descriptor URL to a cache file opened by openVersionFile
 * and loads it through RemoteCacheLoader. From all candidates it keeps the highest versionCode.
 * parseUpdateInfo turns one descriptor into SelfUpdateInfo with a primary URL and a mirrored URL.
 * attachInstalledVersions stamps each StoreApp with the version the package manager reports.
 * downloadLocks hands out one lock object per absolute cache path.
 */
package app.store

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.util.AtomicFile
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

// Lock objects shared by all readers and writers of the same cache file.
val downloadLocks = ConcurrentHashMap<String, Any>()

// Shared HTTP client.
val httpClient = OkHttpClient.Builder()
    .connectTimeout(15, TimeUnit.SECONDS)
    .readTimeout(30, TimeUnit.SECONDS)
    .followRedirects(true)
    .build()

/**
 * Marked volatile so a value written on one thread is seen by readers on other threads without
 * locking.
 */
@Volatile
var networkType = CacheSource.NONE

/**
 * The store's repository base. The nova.repoBase system property points it at another server; it
 * is read on each use.
 */
val repositoryBase: String
    get() = System.getProperty("nova.repoBase", "https://raw.githubusercontent.com/example-user/app-store/refs/heads/main/")

// The archive folder listing; the nova.archiveUrl system property points it at another server.
val archiveListingUrl: String
    get() = System.getProperty("nova.archiveUrl", "https://api.github.com/repos/example-user/app-store/contents/archive-apk")

// Matches APK file names of the form package_version-versionCode.
val versionFilenamePattern = Regex("^([A-Za-z0-9_]+(?:\\.[A-Za-z0-9_]+)+)_([A-Za-z0-9.+-]+?)-(\\d+)(?:_|\\.apk$)")

/**
 * Returns null on any exception, on a non-2xx status, or on a missing or blank body. Callers
 * therefore cannot tell a network error from empty content.
 */
fun fetchText(url: String): String? {
    return try {
        // Makes every request URL unique with a timestamp. For example, a/b.json becomes
        // a/b.json?_ts=<millis>, and a?x=1 becomes a?x=1&_ts=<millis>.
        val antiCacheUrl = url + (if (url.contains("?")) "&" else "?") + "_ts=" + System.currentTimeMillis()
        val request = Request.Builder().url(antiCacheUrl).apply {
            header("Pragma", "no-cache")
            header("Cache-Control", "no-cache, no-store, max-age=0")
            header("User-Agent", "DemoAppstore/1.6.7")
        }.build()
        // use closes the response even on the early null returns.
        httpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) return null
            val body = response.body?.string() ?: return null
            // A blank body counts as no content.
            if (body.isBlank()) null else body
        }
    } catch (e: Exception) { null }
}

/**
 * Treats the whole input as one URL. Blank input gives an empty list, and anything else gives a
 * single normalized entry.
 */
fun parseUrlList(json: String): List<String> {
    if (json.isBlank()) return emptyList()
    val norm = UrlRewriter.rewriteUrl(json)
    return listOf(norm)
}

fun loadLatestVersionJson(context: Context, urls: List<String>, allowRemoteRefresh: Boolean = true, requireRemoteCandidate: Boolean = false): JSONObject? {
    // When allowRemoteRefresh is false, this is false whatever the connection. Only this flag
    // reaches RemoteCacheLoader.
    val unmetered = allowRemoteRefresh && isUnmeteredNetwork(context)
    val repositoryPrefix = repositoryBase
    // Removes duplicates and keeps only URLs under the repository prefix, comparing
    // case-sensitively. If nothing matches, the function returns null.
    val currentRepositoryUrls = urls.distinct().filter { it.startsWith(repositoryPrefix, false) }
    // Each descriptor is cached under versions/<SHA-256 of its URL>.json.
    return currentRepositoryUrls.mapNotNull { url ->
        val urlHash = MessageDigest.getInstance("SHA-256").digest(url.toByteArray()).joinToString("") { "%02x".format(it) }
        val loader = openVersionFile(context, "versions/$urlHash.json", ManifestValidator(1))
        val cached = loader.resolve(CachedArchiveLookup(unmetered, url))
        // With requireRemoteCandidate only freshly fetched descriptors count.
        if (requireRemoteCandidate && cached.source != CacheSource.REMOTE) null
        else cached.body?.let { JSONObject(it) }
    }
        .maxByOrNull { it.optInt("versionCode", 0) }
}

/**
 * getPackageInfo throws for a package that is not installed, so the result is null in that case.
 * On API 33+ it uses the PackageInfoFlags overload, and on 28+ it reads longVersionCode. A missing
 * versionName falls back to the code as text.
 */
fun getInstalledVersion(context: Context, packageName: String): Pair<Long, String>? {
    return try {
        val info = if (Build.VERSION.SDK_INT >= 33) {
            context.packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0))
        } else {
            context.packageManager.getPackageInfo(packageName, 0)
        }
        val versionCode = if (Build.VERSION.SDK_INT >= 28) info.longVersionCode else info.versionCode.toLong()
        val versionName = info.versionName ?: versionCode.toString()
        Pair(versionCode, versionName)
    } catch (e: Exception) {
        null
    }
}

/**
 * Returns false when there is no active network or no capabilities. Otherwise it returns whether
 * the network has internet capability.
 */
fun isUnmeteredNetwork(context: Context): Boolean {
    // Any failure while querying connectivity counts as connected.
    return runCatching {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivity.activeNetwork ?: return@runCatching false
        val capabilities = connectivity.getNetworkCapabilities(network) ?: return@runCatching false
        capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }.getOrDefault(true)
}

/**
 * Blank entries are skipped, so the result can be shorter than the array.
 */
fun jsonToStringList(arr: JSONArray?): List<String> {
    if (arr == null) return emptyList()
    val out = ArrayList<String>()
    for (i in 0 until arr.length()) {
        val value = arr.optString(i)
        if (!value.isBlank()) out.add(value)
    }
    return out
}

/**
 * Only a normalized URL that starts with the repository prefix is rewritten. For example,
 * <prefix>apks/x.apk becomes <mirror>apks/x.apk. Any other input comes back unnormalized. The
 * nova.mirrorBase system property points the mirror at another server.
 */
fun toMirrorUrl(url: String): String {
    val norm = UrlRewriter.rewriteUrl(url)
    val repositoryPrefix = repositoryBase
    val mirrorHost = System.getProperty("nova.mirrorBase", "https://mirror.example/")
    return if (norm.startsWith(repositoryPrefix, false)) mirrorHost + norm.removePrefix(repositoryPrefix) else url
}

fun parseUpdateInfo(descriptor: JSONObject): SelfUpdateInfo? {
    // downloadUrl wins and apkUrl is the fallback. The function returns null when both are blank.
    val downloadUrl = descriptor.optString("downloadUrl").takeIf { it.isNotBlank() }
        ?: descriptor.optString("apkUrl").takeIf { it.isNotBlank() }
        ?: return null
    val normalizedDownloadUrl = UrlRewriter.rewriteUrl(downloadUrl)
    // This mirrored form becomes fallbackApkUrl, which InstallUpdateAction tries after apkUrl.
    val mirrorUrl = toMirrorUrl(downloadUrl)
    return SelfUpdateInfo(
        descriptor.optInt("versionCode", 0),
        descriptor.optString("versionName", ""),
        normalizedDownloadUrl,
        mirrorUrl,
        descriptor.optString("fileSize", ""),
        descriptor.optString("changelog", ""),
        descriptor.optBoolean("forceUpdate", false),
        descriptor.optString("sha256")
    )
}

/**
 * Builds a new list of copies and leaves the input unchanged. Apps that are not installed get null
 * version fields.
 */
fun attachInstalledVersions(context: Context, apps: List<StoreApp>): ArrayList<StoreApp> {
    val out = ArrayList<StoreApp>(apps.size)
    for (app in apps) {
        val installed = getInstalledVersion(context, app.packageName)
        out.add(StoreApp(app.appId, app.name, app.packageName, app.categoryEn, app.categoryVi, app.descriptionEn,
            app.descriptionVi, app.platforms, app.platformLabel, app.tagsEn, app.tagsVi, app.iconUrl, app.versionJsonUrl,
            app.latestVersionCode, app.latestVersionName, app.apkUrl, app.fallbackApkUrl, app.fileSize, app.releaseDate,
            app.changelog, app.minSdkVersion, app.minOsLabel, installed?.first, installed?.second, app.archiveFileName,
            app.sha256))
    }
    return out
}

/**
 * Picks the first threshold the SDK reaches. For example, 31 gives "Android 11+", and 25 gives
 * "Android 7.0+".
 */
fun androidVersionLabel(sdk: Int): String {
    return when {
        sdk >= 33 -> "Android 13+"
        sdk >= 30 -> "Android 11+"
        sdk >= 29 -> "Android 10+"
        sdk >= 28 -> "Android 9+"
        sdk >= 26 -> "Android 8.0+"
        else -> "Android 7.0+"
    }
}

/**
 * relativePath may contain a subdirectory under filesDir. Every call for the same absolute path
 * shares one lock between the read side and the write side.
 */
fun openVersionFile(context: Context, relativePath: String, validatorKind: ManifestValidator): RemoteCacheLoader {
    val file = File(context.filesDir, relativePath)
    val atomicFile = AtomicFile(file)
    val lock = downloadLocks.getOrPut(file.absolutePath) { Any() }
    return RemoteCacheLoader(
        SyncTask(lock, 2, atomicFile),
        SnapshotWriter(lock, 0, atomicFile),
        validatorKind
    )
}
