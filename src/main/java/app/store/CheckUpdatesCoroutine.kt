/*
 * Runs the store's update check off the main thread and then reacts on the calling context. An
 * available update is stored in selfUpdateInfo and shown in a dialog. Up-to-date or error results
 * show a toast, where vi set to true picks the Vietnamese text. The finally block always restores
 * the check button, the version label and the top progress bar.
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

// The coroutine body MainActivity.checkForUpdates launches.
internal class CheckUpdatesCoroutine(
    private val activity: MainActivity,
    private val vi: Boolean
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = activity.checkUpdates(vi)
}

suspend fun MainActivity.checkUpdates(vi: Boolean) {
    try {
        // UpdateCheckTask runs on the IO dispatcher, and the when branches cover its three result
        // types.
        when (val result = withContext(Dispatchers.IO) { (UpdateCheckTask(this@checkUpdates, null) as suspend (CoroutineScope) -> Any?)(this) }) {
            is UpdateAvailable -> {
                selfUpdateInfo = result.info
                refreshTexts()
                showSelfUpdateDialog(result.info)
            }

            is UpToDate -> {
                Toast.makeText(
                    this@checkUpdates,
                    if (vi) "Bạn đang dùng phiên bản mới nhất (v${result.currentVersion})"
                    else "You're on the latest version (v${result.currentVersion})",
                    Toast.LENGTH_SHORT
                ).show()
            }

            is UpdateError -> {
                Toast.makeText(
                    this@checkUpdates,
                    if (vi) "Không thể kiểm tra cập nhật: ${result.message}"
                    else "Update check failed: ${result.message}",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    } finally {
        // This also runs on failure or cancellation, so the button is never left disabled.
        isCheckingUpdates = false
        tvStoreVersion.alpha = 1f
        btnCheckUpdates.isEnabled = true
        // Saved language, else the system language.
        val savedLang = getSharedPreferences("nova_store_prefs", Context.MODE_PRIVATE)
            .getString("lang", null)
        // Any saved value other than "en" or "vi", null included, falls back to the system locale,
        // so "fr" on a Vietnamese system gives "vi".
        val resolvedLang = if (savedLang != "en" && savedLang != "vi") {
            if (Locale.getDefault().language.startsWith("vi")) "vi" else "en"
        } else savedLang
        btnCheckUpdates.text = if (resolvedLang == "vi") "Kiểm tra" else "Check now"
        // The top bar stays visible while a separate refresh is still running.
        if (!isRefreshing) {
            progressTopBar.visibility = View.GONE
        }
    }
}
