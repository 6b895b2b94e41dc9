/*
 * Builds one StoreApp from the catalog entry at a given index of a JSON array, merging it with
 * version data fetched over the network. The constructor captures the array, the index and a
 * Context. f makes a fresh instance with those same values and a new continuation, and d does that
 * and then runs h, which does all the work. In h, each field from the fetched version JSON wins
 * when present; otherwise a catalog fallback field or a built-in default is used. The installed
 * version is read from the device through the Context.
 */
package app.store;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AppFromJsonLoader extends b3.i_2 implements g3.p_2 {
    public final JSONArray $apps;
    public final int $index;
    public final Context $context;

    public AppFromJsonLoader(JSONArray jSONArray, int i, Context context, z2.e_2 continuation) {
        super(2, continuation);
        this.$apps = jSONArray;
        this.$index = i;
        this.$context = context;
    }

    @Override
    public final Object d(Object obj, Object obj2) {
        return ((AppFromJsonLoader) f((o3.x_2) obj, (z2.e_2) obj2)).h(w2.h_2.a);
    }

    @Override
    public final z2.e_2 f(Object obj, z2.e_2 continuation) {
        return new AppFromJsonLoader(this.$apps, this.$index, this.$context, continuation);
    }

    @Override
    public final Object h(Object obj) {
        try {
            z2.f_2.G1(obj);
            // getJSONObject throws when the index is out of range or the entry is not a JSON
            // object, and that checked exception leaves h through the catch at the end.
            JSONObject jSONOptJSONObject = this.$apps.getJSONObject(this.$index);
            // forces AppUtilsKt class initialisation
            v3.x_2 httpClient = AppUtilsKt.httpClient;
            z2.f_2.y(jSONOptJSONObject);
            String strOptString = jSONOptJSONObject.optString("id");
            String strOptString2 = jSONOptJSONObject.optString("name");
            String strOptString3 = jSONOptJSONObject.optString("packageName");
            String strOptString4 = jSONOptJSONObject.optString("versionJsonUrl");
            String strOptString5 = jSONOptJSONObject.optString("fallbackApkUrl");
            z2.f_2.y(strOptString4);
            // candidateUrls expands versionJsonUrl into a list of addresses, and
            // fetchFirstSuccessfulBody returns the first body obtained or null. A null body or
            // text that does not parse as a JSON object both leave jSONObject null, so every later
            // field falls back to the catalog.
            String str = AppUtilsKt.fetchFirstSuccessfulBody(AppUtilsKt.candidateUrls(strOptString4));
            JSONObject jSONObject;
            if (str != null) {
                try {
                    jSONObject = new JSONObject(str);
                } catch (Exception unused) {
                    jSONObject = null;
                }
            } else {
                jSONObject = null;
            }
            // The remote versionCode wins; without it the catalog's fallbackVersionCode is used,
            // and without both the value is 1. Example: the remote JSON is unreadable and the
            // catalog gives fallbackVersionCode 7, so the result is 7.
            int i5 = jSONObject != null ? jSONObject.optInt("versionCode", jSONOptJSONObject.optInt("fallbackVersionCode", 1))
                    : jSONOptJSONObject.optInt("fallbackVersionCode", 1);
            String strOptString6 = jSONObject != null ? jSONObject.optString("versionName") : null;
            // A remote value that passes k2 is cleared to null so the catalog fallback applies;
            // the same pattern repeats for the download URL, file size, release date and
            // changelog.
            if (strOptString6 != null && n3.h_2.k2(strOptString6)) {
                strOptString6 = null;
            }
            if (strOptString6 == null) {
                strOptString6 = jSONOptJSONObject.optString("fallbackVersionName", "1.0.0");
            }
            // remote downloadUrl, then remote apkUrl, then the catalog's fallbackApkUrl
            String strOptString7 = jSONObject != null ? jSONObject.optString("downloadUrl") : null;
            if (strOptString7 != null && n3.h_2.k2(strOptString7)) {
                strOptString7 = null;
            }
            if (strOptString7 == null && jSONObject != null) {
                strOptString7 = jSONObject.optString("apkUrl");
                if (strOptString7 != null && n3.h_2.k2(strOptString7)) {
                    strOptString7 = null;
                }
            }
            if (strOptString7 != null) {
                // The remote download URL replaces the catalog fallbackApkUrl only when one of the
                // two remote fields supplied it.
                strOptString5 = strOptString7;
            }
            z2.f_2.y(strOptString5);
            // The chosen URL goes through r2 with the origin and mirror bases, and the alternate
            // URL is derived from that result, so both refer to the same rewritten value.
            String strDownloadUrl = n3.h_2.r2(strOptString5, "https://store-origin.example/app-store/", "https://store-mirror.example/");
            String strAlternateUrl = AppUtilsKt.alternateUrl(strDownloadUrl);
            String strOptString8 = jSONObject != null ? jSONObject.optString("fileSize") : null;
            if (strOptString8 != null && n3.h_2.k2(strOptString8)) {
                strOptString8 = null;
            }
            if (strOptString8 == null) {
                // A missing file size becomes the catalog fallbackFileSize, or an em dash when
                // that is absent too.
                strOptString8 = jSONOptJSONObject.optString("fallbackFileSize", "\u2014");
            }
            String str4 = jSONObject != null ? jSONObject.optString("releaseDate") : null;
            if (str4 != null && n3.h_2.k2(str4)) {
                str4 = null;
            }
            if (str4 == null) {
                str4 = jSONOptJSONObject.optString("fallbackReleaseDate", "");
            }
            z2.f_2.y(str4);
            // yyyy-MM-dd is shown as dd/MM/yyyy
            String strReleaseDate;
            // A release date that passes k2 is shown as an em dash instead of being split.
            if (n3.h_2.k2(str4)) {
                strReleaseDate = "\u2014";
            } else {
                String[] strArr = {"-"};
                String str5 = strArr[0];
                List strs;
                if (str5.length() == 0) {
                    n3.c_2 ranges = n3.h_2.n2(str4, strArr, false, 0);
                    ArrayList arrayList = new ArrayList<>(x2.h_2.W1(new m3.f_2(ranges)));
                    strs = arrayList;
                    Iterator it = ranges.iterator();
                    while (it.hasNext()) {
                        arrayList.add(n3.h_2.x2(str4, (k3.c_2) it.next()));
                    }
                } else {
                    strs = n3.h_2.t2(0, str4, str5, false);
                }
                // Only a list of exactly three parts whose first part has four characters is
                // reordered into day/month/year; any other shape, such as two parts, is shown as
                // the raw text.
                strReleaseDate = strs.size() == 3 && ((String) strs.get(0)).length() == 4
                        ? (String) strs.get(2) + "/" + (String) strs.get(1) + "/" + (String) strs.get(0) : str4;
            }
            String strOptString9 = jSONObject != null ? jSONObject.optString("changelog") : null;
            if (strOptString9 != null && n3.h_2.k2(strOptString9)) {
                strOptString9 = null;
            }
            if (strOptString9 == null) {
                // An absent changelog becomes the empty string; there is no catalog fallback for
                // it.
                strOptString9 = "";
            }
            // The catalog minSdkVersion defaults to 24, and a remote minSdkVersion overrides it.
            int iOptInt2 = jSONOptJSONObject.optInt("minSdkVersion", 24);
            if (jSONObject != null) {
                iOptInt2 = jSONObject.optInt("minSdkVersion", iOptInt2);
            }
            String strOptString10 = jSONOptJSONObject.optString("minOsLabel");
            z2.f_2.y(strOptString10);
            if (n3.h_2.k2(strOptString10)) {
                strOptString10 = null;
            }
            if (strOptString10 == null) {
                // Without a catalog minOsLabel, the label comes from the highest threshold
                // reached: 29 gives Android 10+, 27 gives Android 8.0+, and anything below 26,
                // including the default 24, gives Android 7.0+.
                strOptString10 = iOptInt2 >= 33 ? "Android 13+" : iOptInt2 >= 30 ? "Android 11+" : iOptInt2 >= 29 ? "Android 10+" : iOptInt2 >= 28 ? "Android 9+" : iOptInt2 >= 26 ? "Android 8.0+" : "Android 7.0+";
            }
            z2.f_2.y(strOptString3);
            // Looks up the package on this device through the captured Context; a null result
            // leaves both installed-version values passed to StoreApp as null.
            w2.c_2 installedVersion = AppUtilsKt.getInstalledVersion(this.$context, strOptString3);
            z2.f_2.y(strOptString);
            z2.f_2.y(strOptString2);
            String strOptString11 = jSONOptJSONObject.optString("categoryEn");
            z2.f_2.A(strOptString11, "optString(...)");
            String strOptString12 = jSONOptJSONObject.optString("categoryVi");
            z2.f_2.A(strOptString12, "optString(...)");
            String strOptString13 = jSONOptJSONObject.optString("descriptionEn");
            z2.f_2.A(strOptString13, "optString(...)");
            String strOptString14 = jSONOptJSONObject.optString("descriptionVi");
            z2.f_2.A(strOptString14, "optString(...)");
            List listParseStringList = AppUtilsKt.parseStringList(jSONOptJSONObject.optJSONArray("platforms"));
            String strOptString15 = jSONOptJSONObject.optString("platformLabel", "Android");
            z2.f_2.A(strOptString15, "optString(...)");
            List listParseStringList2 = AppUtilsKt.parseStringList(jSONOptJSONObject.optJSONArray("tagsEn"));
            List listParseStringList3 = AppUtilsKt.parseStringList(jSONOptJSONObject.optJSONArray("tagsVi"));
            String strOptString16 = jSONOptJSONObject.optString("iconUrl");
            z2.f_2.A(strOptString16, "optString(...)");
            // The icon URL goes through the same r2 rewrite as the download URL.
            String strIconUrl = n3.h_2.r2(strOptString16, "https://store-origin.example/app-store/", "https://store-mirror.example/");
            z2.f_2.y(strOptString6);
            z2.f_2.y(strOptString8);
            Long l = installedVersion != null ? (Long) installedVersion.a : null;
            String str6 = installedVersion != null ? (String) installedVersion.d : null;
            return new StoreApp(strOptString, strOptString2, strOptString3, strOptString11, strOptString12, strOptString13, strOptString14, listParseStringList, strOptString15, listParseStringList2, listParseStringList3, strIconUrl, strOptString4, i5, strOptString6, strDownloadUrl, strAlternateUrl, strOptString8, strReleaseDate, strOptString9, iOptInt2, strOptString10, l, str6);
        } catch (Throwable undeclared$) {
            // rethrow$ relies on generic type erasure to rethrow any Throwable, including checked
            // JSON exceptions, without wrapping or declaring it.
            throw rethrow$(undeclared$);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
