/*
 * Loads the APK archive list off the main thread and sets archivedApps. It then reports where the
 * data came from using networkType. archiveOffline remembers whether the last successful load was
 * not remote, so that unrequested loads do not repeat the offline toast. A failed load shows an
 * error toast and leaves the previous list in place. Loading and refresh indicators are always
 * cleared at the end.
 */
package app.store

import android.content.Context
import android.view.View
import android.widget.Toast
import com.melmetia.appstore.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

// The coroutine body MainActivity.loadArchive launches.
internal class LoadArchiveCoroutine(
    private val activity: MainActivity,
    private val alwaysNotify: Boolean
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = activity.loadArchive(alwaysNotify)
}

suspend fun MainActivity.loadArchive(alwaysNotify: Boolean) {
    try {
        archivedApps = withContext(Dispatchers.IO) { (ArchiveListLoader(this@loadArchive, null) as suspend (CoroutineScope) -> Any?)(this) } as List<StoreApp>
        // Unrequested loads only report the first fallback from the network.
        if (alwaysNotify || !(networkType == CacheSource.REMOTE || archiveOffline)) {
            val savedLang = getSharedPreferences("nova_store_prefs", Context.MODE_PRIVATE)
                .getString("lang", null)
            val resolvedLang = if (savedLang != "en" && savedLang != "vi") {
                if (Locale.getDefault().language.startsWith("vi")) "vi" else "en"
            } else savedLang
            val isVi = resolvedLang == "vi"
            val message = when (networkType) {
                CacheSource.REMOTE -> {
                    if (isVi) "Đã làm mới kho APK • ${archivedApps.size} file"
                    else "Archive refreshed • ${archivedApps.size} APKs"
                }
                // NONE means no saved copy exists, so the text asks the user to connect and
                // refresh.
                CacheSource.NONE -> {
                    if (isVi) "Chưa có dữ liệu kho APK trên máy. Kết nối mạng rồi làm mới."
                    else "No saved Archive yet. Connect to the internet and refresh."
                }
                else -> {
                    if (isVi) "Offline • đang hiện kho APK tải thành công gần nhất"
                    else "Offline • showing the last successful Archive download"
                }
            }
            Toast.makeText(this@loadArchive, message, Toast.LENGTH_SHORT).show()
        }
        // This is set only after a successful load, so a thrown error leaves the offline flag as
        // it was.
        archiveOffline = networkType != CacheSource.REMOTE
    } catch (e: Exception) {
        val savedLang = getSharedPreferences("nova_store_prefs", Context.MODE_PRIVATE)
            .getString("lang", null)
        val resolvedLang = if (savedLang != "en" && savedLang != "vi") {
            if (Locale.getDefault().language.startsWith("vi")) "vi" else "en"
        } else savedLang
        val message = if (resolvedLang == "vi") {
            "Không thể tải kho APK: ${e.message}"
        } else {
            "Could not load APK archive: ${e.message}"
        }
        // The long toast duration gives the user time to read the exception text.
        Toast.makeText(this@loadArchive, message, Toast.LENGTH_LONG).show()
    } finally {
        // Runs on success, failure and cancellation, so neither the spinner nor the refresh state
        // can stay on.
        layoutLoading.visibility = View.GONE
        setRefreshState(false, false)
        refreshTexts()
    }
}
