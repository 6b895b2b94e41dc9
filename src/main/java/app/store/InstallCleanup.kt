/*
 * Keeps track of APKs downloaded into the cache's apks directory and deletes them once the
 * matching install is seen. A JSON sidecar next to each APK holds its public copy's Uri and a
 * retain flag. recordInstall copies that sidecar into a preferences record along with the
 * archive's package, version code, signer digest and the installed package's last update time.
 * cleanupStaleInstalls compares each record against the installed package and hands matches to
 * removeInstall. It then sweeps day-old files that have no record.
 */
package app.store

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.melmetia.appstore.MainActivity
import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest
import org.json.JSONObject

/** Writes the sidecar telling cleanup where the public copy lives and whether to keep it. */
fun writeSidecar(file: File, publicUri: Uri, retain: Boolean) {
    // The sidecar's name is the APK's name plus ".json", so "app.apk" gets "app.apk.json" in the
    // same directory.
    val sidecar = sidecarFile(file)
    // Cleanup reads "retain" with a default of true, so only an explicit false lets the public
    // copy be deleted.
    val json = JSONObject().put("file", file.name).put("publicUri", publicUri.toString()).put("retain", retain).toString()
    FileOutputStream(sidecar).use { it.write(json.toByteArray(Charsets.UTF_8)) }
}

/** Records package, version code, signer and prior update time of a downloaded APK for later cleanup. */
fun recordInstall(context: Context, file: File) {
    // An APK that cannot be parsed gives no facts to check against, so nothing is recorded.
    val info = context.packageManager.getPackageArchiveInfo(
        file.absolutePath,
        if (Build.VERSION.SDK_INT >= 28) PackageManager.GET_SIGNING_CERTIFICATES
        else @Suppress("DEPRECATION") PackageManager.GET_SIGNATURES
    ) ?: return
    // Start from the sidecar; without a readable one the public copy is kept.
    val record = runCatching { JSONObject(sidecarFile(file).readText()) }
        .getOrElse { JSONObject().put("file", file.name).put("retain", true) }
    // If the package is not installed yet, the lookup throws and "before" becomes 0, so any later
    // install time counts as newer.
    val before = runCatching { context.packageManager.getPackageInfo(info.packageName, 0).lastUpdateTime }.getOrDefault(0L)
    // From API 28, longVersionCode is read so that the whole long value is compared later.
    val code = if (Build.VERSION.SDK_INT >= 28) info.longVersionCode else @Suppress("DEPRECATION") info.versionCode.toLong()
    record.put("package", info.packageName).put("code", code).put("signer", signersDigest(info)).put("before", before)

    // Records are keyed by file name, and "last" holds the most recent name; commit writes before
    // returning, so the record exists before any install starts.
    context.getSharedPreferences("install_cleanup", Context.MODE_PRIVATE).edit()
        .putString(file.name, record.toString())
        .putString("last", file.name)
        .commit()
}

/** Removes downloaded APKs whose install has been confirmed, and day-old leftovers. */
fun cleanupStaleInstalls(context: MainActivity) {
    val pending = context.getSharedPreferences("install_cleanup", Context.MODE_PRIVATE)
    // "last" is a bare file name rather than a record, so it is skipped before JSON parsing.
    for ((fileName, rawRecord) in pending.all.filterKeys { it != "last" }) {
        try {
            val record = JSONObject(rawRecord as String)
            // Delete only once the package was updated after the download to this exact
            // version code and signer.
            val packageInfo = context.packageManager.getPackageInfo(
                record.getString("package"),
                if (Build.VERSION.SDK_INT >= 28) PackageManager.GET_SIGNING_CERTIFICATES
                else @Suppress("DEPRECATION") PackageManager.GET_SIGNATURES
            )
            val code = if (Build.VERSION.SDK_INT >= 28) packageInfo.longVersionCode else @Suppress("DEPRECATION") packageInfo.versionCode.toLong()
            // The comparison is strict, so an update time equal to the recorded one does not count
            // as an install after the download.
            val updatedAfterDownload = packageInfo.lastUpdateTime > record.optLong("before")
            val sameCode = record.optLong("code") == code
            val installedSigner = signersDigest(packageInfo)
            val hasSigner = record.optString("signer").isNotBlank()
            val sameSigner = hasSigner && record.optString("signer") == installedSigner
            val installConfirmed = updatedAfterDownload && sameCode && hasSigner && sameSigner
            // All four checks must hold, so a matching install with a different version code or
            // signer leaves the APK and its record in place.
            if (installConfirmed) removeInstall(context, fileName, record)
        } catch (e: Throwable) {
            // Unreadable record or package not installed: keep the APK.
        }
    }

    // Remove day-old downloads that have no pending install record.
    val apksDir = File(context.cacheDir, "apks")
    // 24 × 60 × 60 × 1000 is 86,400,000 ms, one day.
    val oneDayAgo = System.currentTimeMillis() - 24 * 60 * 60 * 1000L
    // APKs come first, so each reads its sidecar before a day-old sidecar is swept on its own.
    apksDir.listFiles()?.sortedBy { !it.name.endsWith(".apk") }?.forEach { file ->
        if (file.lastModified() >= oneDayAgo || pending.contains(file.name)) return@forEach
        if (file.name.endsWith(".apk")) {
            // A missing or unreadable sidecar fails inside runCatching, so the file is still
            // deleted below.
            runCatching {
                val sidecar = JSONObject(sidecarFile(file).readText())
                // A download not meant to be kept also loses its public copy.
                if (!sidecar.optBoolean("retain", true)) {
                    ApkStorage.deleteDownload(context, Uri.parse(sidecar.getString("publicUri")))
                }
            }
        }
        file.delete()
        if (file.name.endsWith(".apk")) sidecarFile(file).delete()
    }
}

/**
 * Deletes one confirmed APK, its sidecar and its preferences record, and the public copy too
 * unless the record says to retain it.
 */
fun removeInstall(context: MainActivity, fileName: String, record: JSONObject) {
    val apksDir = File(context.cacheDir, "apks")
    val file = File(apksDir, fileName)
    // Refuse names that escape the apks directory or are not APKs.
    if (file.canonicalFile.parentFile != apksDir.canonicalFile || !file.name.endsWith(".apk")) return

    // Retained installs keep their public entry.
    if (!record.optBoolean("retain", true)) {
        // Wrapped so that a missing or bad publicUri does not stop the local file from being
        // deleted.
        runCatching { ApkStorage.deleteDownload(context, Uri.parse(record.getString("publicUri"))) }
    }
    file.delete()
    sidecarFile(file).delete()
    context.getSharedPreferences("install_cleanup", Context.MODE_PRIVATE).edit().remove(fileName).apply()
}

/**
 * Uses 1024-based units with the default locale's formatting, for example 1536 gives "2 KB" and
 * 5,242,880 gives "5.0 MB".
 */
internal fun formatSize(bytes: Long): String {
    if (bytes < 1024) return "$bytes B"
    val kb = bytes / 1024.0
    if (kb < 1024) return "%.0f KB".format(kb)
    return "%.1f MB".format(kb / 1024.0)
}

// ---------- permission helper ----------
fun MainActivity.openUnknownSourcesSettings() {
    // Below Android O no intent is started, because the per-app unknown-sources screen does not
    // exist there.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        try {
            val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:$packageName"))
            startActivity(intent)
        } catch (e: Exception) {
            // If the app-specific screen cannot be opened, the general list is tried, and then the
            // app's details page.
            try {
                startActivity(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES))
            } catch (e2: Exception) {
                startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:$packageName")))
            }
        }
    }
}

/** The JSON sidecar stored next to an APK. */
fun sidecarFile(file: File): File = File(file.parentFile, file.name + ".json")

/** Sorted, comma-joined SHA-256 hex digests of the package's signing certificates. */
fun signersDigest(info: PackageInfo): String {
    // From API 28 only the current content signers are read, not the signing history.
    val signers = if (Build.VERSION.SDK_INT >= 28) info.signingInfo?.apkContentsSigners
    else @Suppress("DEPRECATION") info.signatures
    // The digests are sorted, so the same certificates in any order give the same string.
    return (signers ?: emptyArray<Signature>())
        .map { signature ->
            MessageDigest.getInstance("SHA-256").digest(signature.toByteArray())
                .joinToString("") { "%02x".format(it) }
        }
        .sorted()
        .joinToString(",")
}
