/*
 * Loads the last-known store catalog on the IO dispatcher and stores its apps, source and
 * self-update info on the activity. It then shows a toast in Vietnamese or English about the
 * result. A remote load shows a toast only when refresh is set, while cached or missing data
 * always shows a warning. Whatever happens, the finally block hides the loading layout, resets the
 * refresh state and redraws texts. It can also show a forced self-update dialog or start an
 * archive load. Toasts and views are touched after withContext returns, so run relies on being
 * called from a main-thread coroutine.
 */
package app.store

import android.widget.Toast
import com.melmetia.appstore.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LoadAppsCoroutine(private val activity: MainActivity, private val refresh: Boolean) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // The catalog read runs on the IO dispatcher, and execution returns to the caller's
            // dispatcher before the activity fields are set.
            val result = withContext(Dispatchers.IO) { LoadLastKnownCatalog(activity).run() }
            // If the load throws, these fields keep their previous values, and the finally block
            // reuses them.
            activity.apps = result.apps
            activity.loadState = result.source
            activity.selfUpdateInfo = result.selfUpdate
            val vi = isVietnamese()

            if (result.source == CacheSource.REMOTE) {
                if (refresh) {
                    // The count skips entries whose hasArchive() is true, so 10 apps with 3
                    // archived reports "Refreshed • 7 apps".
                    val count = activity.apps.count { !it.hasArchive() }
                    val msg = if (vi) "Đã làm mới • $count ứng dụng" else "Refreshed • $count apps"
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
                }
            } else {
                // Every non-REMOTE source gets a toast even without refresh: CACHE means offline
                // with older data, and any other source, such as NONE, means nothing was ever
                // saved.
                val msg = if (vi) {
                    if (result.source == CacheSource.CACHE) {
                        "Offline • đang hiện dữ liệu tải thành công gần nhất"
                    } else {
                        "Chưa có dữ liệu đã tải. Kết nối mạng rồi làm mới."
                    }
                } else {
                    if (result.source == CacheSource.CACHE) "Offline • showing the last successful download" else "No saved data yet. Connect to the internet and refresh."
                }
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            val vi = isVietnamese()
            // If e.message is null, the toast text ends with "null".
            val msg = if (vi) "Không thể tải danh sách app: ${e.message}" else "Failed to load apps: ${e.message}"
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
        } finally {
            // This runs on success and failure alike, so the loading layout and refresh indicator
            // never stay on.
            activity.layoutLoading.visibility = android.view.View.GONE
            activity.setRefreshState(false, false)
            activity.refreshTexts()
            // Self-update: show the dialog only when the update is forced.
            val info = activity.selfUpdateInfo
            if (info != null && info.forceUpdate) {
                activity.showSelfUpdateDialog(info)
            }
            // Gives the archive tab its first data when it is showing but empty, without an error
            // toast.
            if (activity.currentTab == Section.ARCHIVE && activity.archivedApps.isEmpty()) {
                activity.loadArchive(true, false)
            }
        }
    }

    // Saved language if set, otherwise the device locale.
    private fun isVietnamese(): Boolean {
        val prefs = activity.getSharedPreferences("nova_store_prefs", android.content.Context.MODE_PRIVATE)
        val saved = prefs.getString("lang", null)
        // Any saved value other than "en" or "vi", including null, falls back to the device
        // locale.
        val lang = if (saved == "en" || saved == "vi") saved else {
            if (java.util.Locale.getDefault().language == "vi") "vi" else "en"
        }
        return lang == "vi"
    }
}
