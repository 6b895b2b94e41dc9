/*
 * The app's copies of downloaded APKs in the public Downloads folder, under Download/<APK_FOLDER>.
 * From Android 10 (API 29) they go through MediaStore Downloads and need no permission; below it
 * they are plain files in the public Downloads directory, written with WRITE_EXTERNAL_STORAGE.
 * Copies are identified by Uri: content:// from MediaStore, file:// below API 29.
 */
package app.store

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream

object ApkStorage {
    /** Folder inside the public Downloads folder that holds the saved APKs. */
    const val APK_FOLDER = "NovaMarket"

    private const val APK_MIME = "application/vnd.android.package-archive"

    /** True only below Android 10 while WRITE_EXTERNAL_STORAGE has not been granted. */
    @JvmStatic
    fun needsStoragePermission(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED

    /** Copies [file] into Download/<APK_FOLDER> as [fileName], replacing an earlier copy of that name. */
    @JvmStatic
    fun saveToDownloads(context: Context, file: File, fileName: String): Uri {
        val folder = APK_FOLDER
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val dir = legacyFolder(folder)
            if (!dir.isDirectory && !dir.mkdirs()) throw IOException("Cannot create ${dir.absolutePath}")
            val target = File(dir, fileName)
            file.copyTo(target, overwrite = true)
            return Uri.fromFile(target)
        }
        val resolver = context.contentResolver
        // An earlier copy of the same name would make MediaStore store this one as "name (1)".
        for (old in findSaved(context, fileName, folder)) {
            runCatching { resolver.delete(old, null, null) }
        }
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, APK_MIME)
            put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath(folder))
            put(MediaStore.MediaColumns.IS_PENDING, 1)
        }
        val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
            ?: throw IOException("Cannot save $fileName to Downloads")
        try {
            val output = resolver.openOutputStream(uri) ?: throw IOException("Cannot write $fileName to Downloads")
            output.use { out -> FileInputStream(file).use { it.copyTo(out) } }
            resolver.update(uri, ContentValues().apply { put(MediaStore.MediaColumns.IS_PENDING, 0) }, null, null)
        } catch (e: Exception) {
            runCatching { resolver.delete(uri, null, null) }
            throw e
        }
        return uri
    }

    /** The saved copies named [fileName] in Download/<folder>; empty when there is none. */
    @JvmStatic
    fun findSaved(context: Context, fileName: String, folder: String): List<Uri> {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val file = File(legacyFolder(folder), fileName)
            return if (file.isFile) listOf(Uri.fromFile(file)) else emptyList()
        }
        val found = ArrayList<Uri>()
        context.contentResolver.query(
            MediaStore.Downloads.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.MediaColumns._ID),
            // MediaStore keeps RELATIVE_PATH with a trailing slash; both forms are accepted.
            "${MediaStore.MediaColumns.DISPLAY_NAME} = ? AND ${MediaStore.MediaColumns.RELATIVE_PATH} IN (?, ?)",
            arrayOf(fileName, relativePath(folder) + "/", relativePath(folder)),
            null
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                found.add(Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, cursor.getLong(0).toString()))
            }
        }
        return found
    }

    /** Opens a saved copy for reading; the caller closes the stream. */
    @JvmStatic
    fun openInput(context: Context, uri: Uri): InputStream =
        if (uri.scheme == "file") FileInputStream(uri.path ?: throw FileNotFoundException(uri.toString()))
        else context.contentResolver.openInputStream(uri) ?: throw FileNotFoundException(uri.toString())

    /** Deletes a saved copy; true when something was removed. */
    @JvmStatic
    fun deleteDownload(context: Context, uri: Uri): Boolean =
        if (uri.scheme == "file") uri.path?.let { File(it).delete() } ?: false
        else context.contentResolver.delete(uri, null, null) > 0

    /** Creates the cache's apks folder and, below API 29, the public APK folder. */
    @JvmStatic
    fun ensureDirectories(context: Context) {
        File(context.cacheDir, "apks").mkdirs()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !needsStoragePermission(context)) {
            legacyFolder(APK_FOLDER).mkdirs()
        }
    }

    private fun relativePath(folder: String): String = Environment.DIRECTORY_DOWNLOADS + "/" + folder

    @Suppress("DEPRECATION")
    private fun legacyFolder(folder: String): File =
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), folder)
}
