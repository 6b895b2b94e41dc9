/*
 * Fetches an APK into the app's cache, optionally checks its SHA-256, and also saves a copy to the
 * public Downloads folder. When a checksum is known, it first tries to reuse a matching copy in
 * Downloads, then any matching cached APK, and only then goes to the network. Each URL is tried in
 * turn, streaming into a temporary .part.apk file that becomes the final file only after it passes
 * the checks. Every successful path records the result through writeSidecar and
 * reports progress through onProgress.
 */
package app.store

import android.content.Context
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import okhttp3.Request
import kotlin.coroutines.cancellation.CancellationException

internal class ApkDownloader(
    private val context: Context,
    private val targetUrls: List<String>,
    private val packageName: String,
    private val versionDisplay: String,
    private val onProgress: suspend (Int, Long, Long, Long) -> Unit,
    private val expectedSha256: String? = null,
    private val cacheFileName: String? = null,
) {
    /**
     * Runs on the IO dispatcher and returns the cached APK, or throws the error from the last URL
     * that failed.
     */
    suspend fun run(): File = withContext(Dispatchers.IO) {
        check(!ApkStorage.needsStoragePermission(context)) {
            "Allow storage access to save APKs in Downloads."
        }
        val apksDir = File(context.cacheDir, "apks").apply { mkdirs() }
        val sha256 = normalizeSha256(expectedSha256)
        // A caller-chosen cache name is accepted only together with a checksum, so those downloads
        // are always verified.
        require(cacheFileName == null || sha256 != null) {
            "Archive checksum is missing. Refresh the Archive before downloading."
        }
        val rawName = cacheFileName ?: run {
            // Any character other than a letter, digit, dot, underscore or hyphen becomes an
            // underscore, so version "1.2 beta" of package "pkg" gives "pkg-1.2_beta.apk".
            val safe = versionDisplay.replace(Regex("[^a-zA-Z0-9._-]"), "_")
            "$packageName-$safe.apk"
        }
        val fileName = sanitizeFileName(rawName)
        val digest = MessageDigest.getInstance("SHA-256")
            .digest("$packageName|$fileName".toByteArray(Charsets.UTF_8))
        // The first 24 hex characters (12 digest bytes) form the key, so the same package and file
        // name always map to the same final and temporary paths.
        val cacheKey = digest.joinToString("") { "%02x".format(it) }.take(24)
        val out = File(apksDir, "$cacheKey.apk")
        val tmp = File(apksDir, "$cacheKey.part.apk")

        if (sha256 != null) {
            // Reuse a copy already saved in Downloads when its checksum matches.
            val saved = normalizeSha256(sha256)?.let { expected ->
                ApkStorage.findSaved(context, sanitizeFileName(fileName), ApkStorage.APK_FOLDER)
                    .firstOrNull { uri ->
                        runCatching {
                            ApkStorage.openInput(context, uri).sha256Hex() == expected
                        }.getOrDefault(false)
                    }
            }
            if (saved != null) {
                try {
                    ApkStorage.openInput(context, saved).use { input ->
                        FileOutputStream(out).use { output -> input.copyTo(output) }
                    }
                    check(out.matchesSha256(sha256)) { "Saved APK checksum changed. Download again." }
                } catch (e: Exception) {
                    // Removing the copy keeps a partial or mismatched file from being picked up
                    // later as a valid cached APK.
                    out.delete()
                    throw e
                }
                writeSidecar(out, saved, cacheFileName != null)
                // Nothing was transferred, so the speed is reported as 0.
                onProgress(100, out.length(), out.length(), 0L)
                return@withContext out
            }
        }

        if (sha256 != null) {
            // Reuse any cached APK with the same checksum.
            val existing = apksDir.listFiles()?.firstOrNull {
                // Temporary files never count as cache hits, and each candidate is hashed in full
                // before it is accepted.
                it.name.endsWith(".apk") && !it.name.endsWith(".part.apk") && it != tmp && it.matchesSha256(sha256)
            }
            if (existing != null) {
                val uri = ApkStorage.saveToDownloads(context, existing, fileName)
                // A match stored under another key is moved to this key and its .json record
                // deleted, so only one cached copy remains.
                if (existing != out) {
                    existing.copyTo(out, overwrite = true)
                    existing.delete()
                    File(existing.parentFile, "${existing.name}.json").delete()
                }
                writeSidecar(out, uri, cacheFileName != null)
                onProgress(100, out.length(), out.length(), 0L)
                return@withContext out
            }
        }

        var lastError: Exception? = null

        // Blank and duplicate URLs are skipped, and each attempt starts with no leftover temporary
        // file.
        for (url in targetUrls.filterNot { it.isBlank() }.distinct()) {
            ensureActive()
            if (tmp.exists()) tmp.delete()

            try {
                val request = Request.Builder()
                    .url(url)
                    .header("User-Agent", "SampleStore/1.6.7")
                    .build()
                httpClient.newCall(request).execute().use { resp ->
                    if (resp.code !in 200..299) {
                        throw IOException("HTTP ${resp.code}")
                    }

                    val body = resp.body ?: throw IOException("Empty response")

                    val total = body.contentLength()
                    body.byteStream().use { input ->
                        FileOutputStream(tmp).use { os ->
                            val buf = ByteArray(16 * 1024)
                            var n: Int
                            var done = 0L
                            var reported = 0L
                            var lastTick = System.currentTimeMillis()
                            read@
                            while (true) {
                                n = input.read(buf)
                                if (n == -1) break@read
                                ensureActive()
                                os.write(buf, 0, n)
                                done += n
                                val now = System.currentTimeMillis()
                                val elapsed = now - lastTick
                                // Report at most every 120 ms, except when the download completes.
                                if (elapsed < 120 && (total <= 0 || done != total)) continue@read
                                // For example, 512 KiB done of 2048 KiB gives 25.
                                val pct = if (total > 0) ((done * 100) / total).toInt().coerceAtMost(100) else -1
                                // Bytes since the last report are scaled to one second: 240000
                                // bytes over 120 ms gives 2000000.
                                val bps = if (elapsed > 0) ((done - reported) * 1000) / elapsed else 0L
                                onProgress(pct, done, total, bps)
                                reported = done
                                lastTick = now
                            }
                            os.flush()
                        }
                    }
                    // A zero-length body skips this block and ends in the "empty" error below.
                    if (tmp.length() > 0) {
                        if (sha256 != null && !tmp.matchesSha256(sha256)) {
                            throw IOException("APK SHA-256 does not match the server. The download was discarded.")
                        }
                        // getPackageArchiveInfo returns null when the file cannot be parsed as a
                        // package.
                        context.packageManager.getPackageArchiveInfo(tmp.absolutePath, 0)
                            ?: throw IOException("Downloaded file is not an APK.")
                        val uri = ApkStorage.saveToDownloads(context, tmp, fileName)
                        out.takeIf { it.exists() }?.delete()
                        // If the rename does not succeed, the file is copied and the temporary
                        // file is removed instead.
                        if (!tmp.renameTo(out)) {
                            tmp.copyTo(out, overwrite = true)
                            tmp.delete()
                        }
                        writeSidecar(out, uri, cacheFileName != null)
                        return@withContext out
                    }
                    throw IOException("Downloaded file is empty")
                }
            } catch (e: CancellationException) {
                // The partial file is removed before the cancellation is rethrown, so no other URL
                // is tried.
                if (tmp.exists()) tmp.delete()
                throw e
            } catch (e: Exception) {
                // Any other failure is stored and the next URL is attempted.
                lastError = e
            }
            if (tmp.exists()) tmp.delete()
        }

        // With no usable URLs, lastError stays null and a generic IOException is thrown.
        throw (lastError ?: IOException("Download failed"))
    }
}

/** Lower-case hex form of a checksum, or null when none is given. */
internal fun normalizeSha256(value: String?): String? =
    value?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }

/** Keeps only the last path segment, with letters, digits, dots, underscores and hyphens. */
internal fun sanitizeFileName(name: String): String {
    val safe = name.substringAfterLast('/').substringAfterLast('\\')
        .replace(Regex("[^a-zA-Z0-9._-]"), "_")
    return if (safe.endsWith(".apk", ignoreCase = true)) safe else "$safe.apk"
}

/** Reads the stream to its end, closes it, and returns its SHA-256 in lower-case hex. */
internal fun InputStream.sha256Hex(): String {
    val digest = MessageDigest.getInstance("SHA-256")
    use { input ->
        val buf = ByteArray(64 * 1024)
        while (true) {
            val n = input.read(buf)
            if (n == -1) break
            digest.update(buf, 0, n)
        }
    }
    return digest.digest().joinToString("") { "%02x".format(it) }
}

/** True when the file exists and its SHA-256 equals [expected] (any case). */
internal fun File.matchesSha256(expected: String): Boolean =
    isFile && FileInputStream(this).sha256Hex() == normalizeSha256(expected)
