/*
 * Builds the store catalog. fetchFirstSuccessfulBody is asked for a manifest body from two URLs,
 * and if it returns null an embedded four-app manifest is parsed instead. The parsed apps array
 * and the optional selfApp object then go to ResolveUrlsJob. That job runs inside coroutineScope,
 * so any coroutines it starts there finish before load returns its StoreCatalogResult.
 */
package app.store

import android.content.Context
import kotlinx.coroutines.coroutineScope
import org.json.JSONArray
import org.json.JSONObject

/**
 * The context is not used here except to pass it through to ResolveUrlsJob.
 */
class CatalogLoader(private val context: Context) {

    suspend fun load(): StoreCatalogResult {
        val manifestUrl = "https://store.example/apps.json"
        
        // This embedded manifest is used only when no remote body arrives. Each of its entries
        // carries paired En/Vi text, a version.json URL, and fallback version, APK, size and date
        // values. It has no selfApp key, so selfAppJson is null on this path.
        val fallbackManifestJson = """
    {
      "schemaVersion": 1,
      "apps": [
        {
          "id": "reelcast",
          "name": "ReelCast",
          "packageName": "com.mytv.reelcast",
          "categoryEn": "Video Streaming & Cast",
          "categoryVi": "Truyền phát Video & Cast",
          "descriptionEn": "Cast Facebook Reels and videos directly to Xiaomi TV, Android TV, and Chromecast in HD with 1 tap.",
          "descriptionVi": "Truyền phát Facebook Reels và Video lên Xiaomi TV, Android TV và Chromecast chất lượng HD chỉ 1 chạm.",
          "platforms": ["android", "tv"],
          "platformLabel": "Android & Android TV",
          "tagsEn": ["Google Cast", "In-app Player", "OTA Updates"],
          "tagsVi": ["Google Cast", "Trình phát nội bộ", "OTA Updates"],
          "iconUrl": "https://store.example/reelcast/icon.svg",
          "versionJsonUrl": "https://store.example/reelcast/version.json",
          "fallbackVersionCode": 30,
          "fallbackVersionName": "1.2.2",
          "fallbackApkUrl": "https://store.example/reelcast/ReelCast-latest.apk",
          "fallbackFileSize": "5.1 MB",
          "fallbackReleaseDate": "2026-12-05",
          "minSdkVersion": 24,
          "minOsLabel": "Android 7.0+"
        },
        {
          "id": "tiyo2mp3",
          "name": "TiYo2mp3",
          "packageName": "com.mytv.tiyo2mp3",
          "categoryEn": "YouTube & TikTok to MP3",
          "categoryVi": "Tách MP3 YouTube & TikTok",
          "descriptionEn": "Extract and save MP3 audio from YouTube videos, Shorts, and TikTok with 1 tap.",
          "descriptionVi": "Tách và lưu file MP3 từ YouTube, Shorts và nhạc TikTok chỉ với 1 chạm.",
          "platforms": ["android"],
          "platformLabel": "Android",
          "tagsEn": ["YouTube & TikTok", "Vinyl Player", "OTA Updates"],
          "tagsVi": ["YouTube & TikTok", "Trình phát đĩa than", "OTA Updates"],
          "iconUrl": "https://store.example/tiyo2mp3/icon.svg",
          "versionJsonUrl": "https://store.example/tiyo2mp3/version.json",
          "fallbackVersionCode": 4,
          "fallbackVersionName": "1.0.3",
          "fallbackApkUrl": "https://store.example/tiyo2mp3/TiYo2mp3-latest.apk",
          "fallbackFileSize": "9.6 MB",
          "fallbackReleaseDate": "2026-12-05",
          "minSdkVersion": 24,
          "minOsLabel": "Android 7.0+"
        },
        {
          "id": "sync-clipboard",
          "name": "Sync Clipboard",
          "packageName": "com.syncclipboard.app",
          "categoryEn": "E2EE Synchronization",
          "categoryVi": "Đồng bộ mã hoá E2EE",
          "descriptionEn": "Real-time cross-platform clipboard sync with End-to-End Encryption (AES-256-GCM).",
          "descriptionVi": "Đồng bộ Clipboard thời gian thực giữa Android, macOS và Web với mã hoá đầu cuối.",
          "platforms": ["android"],
          "platformLabel": "Android",
          "tagsEn": ["AES-256-GCM", "Android Share", "OTA Updates"],
          "tagsVi": ["AES-256-GCM", "Android Share", "OTA Updates"],
          "iconUrl": "https://store.example/sync-clipboard/icon.svg",
          "versionJsonUrl": "https://store.example/sync-clipboard/version.json",
          "fallbackVersionCode": 4,
          "fallbackVersionName": "1.0.3",
          "fallbackApkUrl": "https://store.example/sync-clipboard/SyncClipboard-latest.apk",
          "fallbackFileSize": "21 MB",
          "fallbackReleaseDate": "2026-11-18",
          "minSdkVersion": 26,
          "minOsLabel": "Android 8.0+"
        },
        {
          "id": "tvdimmer",
          "name": "TV Dimmer",
          "packageName": "com.mytv.dimmer",
          "categoryEn": "Anti-Glare Overlay & Live HUD",
          "categoryVi": "Lớp phủ giảm chói & HUD mạng",
          "descriptionEn": "Lightweight fullscreen overlay for Android TV that tames harsh peak whites and vertical panel banding.",
          "descriptionVi": "Lớp phủ màn hình siêu nhẹ cho Android TV giúp hạ đỉnh trắng chói và giảm sọc dọc.",
          "platforms": ["tv"],
          "platformLabel": "Android TV",
          "tagsEn": ["Anti-Banding", "Clock & Net HUD", "37 KB Native"],
          "tagsVi": ["Chống sọc tím", "Giờ & Tốc độ mạng", "37 KB Native"],
          "iconUrl": "https://store.example/tvdimmer/icon.svg",
          "versionJsonUrl": "https://store.example/tvdimmer/version.json",
          "fallbackVersionCode": 6,
          "fallbackVersionName": "1.5",
          "fallbackApkUrl": "https://store.example/tvdimmer/TvDimmer-latest.apk",
          "fallbackFileSize": "37 KB",
          "fallbackReleaseDate": "2026-12-04",
          "minSdkVersion": 26,
          "minOsLabel": "Android 8.0+"
        }
      ]
    }
    """

        // The two manifest URLs are listed with the store URL before the raw GitHub copy.
        val manifestTexts = listOf(
            manifestUrl,
            "https://raw.githubusercontent.com/example-dev/app-store/main/apps.json"
        )
        val manifestText = fetchFirstSuccessfulBody(manifestTexts)
        // fromRemote records only whether a body came back, and it travels with the apps into
        // ResolveUrlsJob.
        val fromRemote = manifestText != null
        val finalManifestText = manifestText ?: fallbackManifestJson

        // Malformed text makes JSONObject throw a JSONException, which is not caught here. A bad
        // remote body therefore leaves load by throwing rather than falling back to the embedded
        // JSON, and CatalogLoadTask reports it with a toast.
        val manifestRoot = JSONObject(finalManifestText)

        // Extract self-update info
        val selfAppJson = manifestRoot.optJSONObject("selfApp")

        // A missing or non-array apps key becomes an empty JSONArray, so ResolveUrlsJob always
        // receives an array.
        val appsJson = manifestRoot.optJSONArray("apps") ?: JSONArray()

        // coroutineScope ties ResolveUrlsJob's scope to this call. load suspends until the
        // children finish, and a failing child cancels the others and rethrows here.
        return coroutineScope {
            ResolveUrlsJob(appsJson, fromRemote, selfAppJson, context).resolve(this)
        }
    }
}
