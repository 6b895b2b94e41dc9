/*
 * Loads the catalog on the IO dispatcher and stores its apps and self-update info on the activity.
 * A short toast appears when the result did not come from a remote source or when loading threw.
 * Whatever happens, the finally block hides the loading view, stops the refresh spinner and calls
 * refreshUi.
 */
package app.store

import android.content.Context
import android.view.View
import android.widget.Toast
import com.melmetia.appstore.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

class CatalogLoadTask(private val activity: MainActivity) {
    suspend fun run() {
        // Inside with(activity), the activity's members resolve without a prefix, and this@with is
        // the activity used as the Context.
        with(activity) {
            try {
                val result = withContext(Dispatchers.IO) {
                    CatalogLoader(this@with).load()
                }

                apps = result.apps
                selfUpdateInfo = result.selfUpdate

                if (!result.fromRemote) {
                    val prefs = getSharedPreferences("sample_store_prefs", Context.MODE_PRIVATE)
                    var currentLang = prefs.getString("lang", null)
                    // A stored lang other than "en" or "vi", null included, falls back to the
                    // device locale. For example, language "vi" gives "vi" and anything else gives
                    // "en". The catch branch below repeats the same choice.
                    if (currentLang != "en" && currentLang != "vi") {
                        currentLang = if (Locale.getDefault().language.startsWith("vi")) "vi" else "en"
                    }
                    val msg = if (currentLang == "vi")
                        "Đang hiển thị danh sách dự phòng (offline)"
                    else
                        "Showing offline fallback catalog"
                    Toast.makeText(this@with, msg, Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                val prefs = getSharedPreferences("sample_store_prefs", Context.MODE_PRIVATE)
                var currentLang = prefs.getString("lang", null)
                if (currentLang != "en" && currentLang != "vi") {
                    currentLang = if (Locale.getDefault().language.startsWith("vi")) "vi" else "en"
                }
                val errMsg = if (currentLang == "vi")
                    "Không thể tải danh sách app: ${e.message}"
                else
                    "Failed to load apps: ${e.message}"
                Toast.makeText(this@with, errMsg, Toast.LENGTH_SHORT).show()
            } finally {
                // These run even when loading failed, so the spinner and loading view never stay
                // visible after this task ends.
                layoutLoading.visibility = View.GONE
                swipeRefresh.isRefreshing = false
                refreshUi()
            }
        }
    }
}
