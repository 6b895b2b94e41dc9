package app.store;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ArchiveListLoader extends b3.i_2 implements h3.p_2 {
    public Object L$0;
    public final Context $context;

    public ArchiveListLoader(Context context, z2.e_2 continuation) {
        super(2, continuation);
        this.$context = context;
    }

    @Override
    public final Object d(Object coroutineScope, Object continuation) {
        return ((ArchiveListLoader) f((p3.x_2) coroutineScope, (z2.e_2) continuation)).h(w2.h_2.a);
    }

    @Override
    public final z2.e_2 f(Object value, z2.e_2 continuation) {
        ArchiveListLoader loader = new ArchiveListLoader(this.$context, continuation);
        loader.L$0 = value;
        return loader;
    }

    @Override
    public final Object h(Object obj) {
        try {
            a3.a_2 coroutineSuspended = a3.a_2.COROUTINE_SUSPENDED;
            z2.f_2.I1(obj);
            p3.x_2 scope = (p3.x_2) this.L$0;
            ConcurrentHashMap cache = AppRepositoryKt.cache;
            RemoteCacheLoader source = AppRepositoryKt.cachedLoader(this.$context, "archive-last-known.json", new ManifestValidator(0));
            Context context = this.$context;
            CacheLoadResult loaded = source.load(new coil.decode.r_2(context, 2));
            AppRepositoryKt.archiveSource = loaded.source;
            String json = loaded.text;
            x2.m_2 emptyList = x2.m_2.a_3;
            if (json == null) {
                return emptyList;
            }
            Context installedContext = this.$context;
            JSONArray array = new JSONArray(json);
            l3.a_2 range = z2.f_2.Q1(0, array.length());
            ArrayList items = new ArrayList<>();
            Iterator iterator = range.iterator();
            while (((l3.b_2) iterator).e) {
                JSONObject item = array.optJSONObject(((l3.b_2) iterator).b());
                AppEntry entry;
                if (item != null) {
                    String filename = item.optString("name");
                    if (z2.f_2.l(item.optString("type"), "file")) {
                        z2.f_2.y(filename);
                        if (o3.k_2.d2(filename, ".apk", true)) {
                            String path = item.optString("path");
                            if (o3.k_2.m2(path)) {
                                path = "archive-apk/".concat(filename);
                            }
                            String downloadUrl = item.optString("download_url");
                            z2.f_2.y(path);
                            String apkUrl = "https://media.githubusercontent.com/media/example-dev/app-store/main/"
                                    .concat(x2.k_2.s2(o3.k_2.x2(path, new char[]{'/'}), "/", null, null, ArchiveLambdas.segmentTransform, 30));
                            o3.e_2 match = o3.f_2.a(AppRepositoryKt.archiveNamePattern, filename);
                            // Package name, version name and version code fall back to the file name's groups
                            String packageName = item.optString("packageName");
                            if (o3.k_2.m2(packageName)) {
                                if (match != null) {
                                    packageName = (String) ((o3.d_2) match.a()).get(1);
                                } else {
                                    packageName = null;
                                }
                                if (packageName == null) {
                                    packageName = "";
                                }
                            }
                            String versionName = item.optString("versionName");
                            if (o3.k_2.m2(versionName)) {
                                if (match != null) {
                                    versionName = (String) ((o3.d_2) match.a()).get(2);
                                    if (versionName != null) {
                                        if (o3.k_2.m2(versionName)) {
                                            versionName = null;
                                        }
                                        if (versionName == null) {
                                            versionName = "Archive";
                                        }
                                    } else {
                                        versionName = "Archive";
                                    }
                                } else {
                                    versionName = "Archive";
                                }
                            }
                            String codeGroup;
                            Integer parsedCode;
                            int defaultVersionCode;
                            if (match != null && (codeGroup = (String) ((o3.d_2) match.a()).get(3)) != null
                                    && (parsedCode = o3.i_2.Z1(codeGroup)) != null) {
                                defaultVersionCode = parsedCode;
                            } else {
                                defaultVersionCode = 0;
                            }
                            int versionCode = item.optInt("versionCode", defaultVersionCode);
                            o3.g_2[] regexOptions = o3.g_2.$VALUES;
                            o3.e_2 minApiMatch = o3.f_2.a(new o3.f_2("minAPI(\\d+)", 0), filename);
                            String minApiGroup;
                            Integer parsedMinApi;
                            int defaultMinSdk;
                            if (minApiMatch != null && (minApiGroup = (String) ((o3.d_2) minApiMatch.a()).get(1)) != null
                                    && (parsedMinApi = o3.i_2.Z1(minApiGroup)) != null) {
                                defaultMinSdk = parsedMinApi;
                            } else {
                                defaultMinSdk = 24;
                            }
                            int minSdk = item.optInt("minSdkVersion", defaultMinSdk);
                            String installedPackage;
                            if (!o3.k_2.m2(packageName)) {
                                installedPackage = packageName;
                            } else {
                                installedPackage = null;
                            }
                            w2.c_2 installed;
                            if (installedPackage != null) {
                                ConcurrentHashMap installedCache = AppRepositoryKt.cache;
                                installed = AppRepositoryKt.installedInfo(installedContext, installedPackage);
                            } else {
                                installed = null;
                            }
                            String baseName = o3.k_2.D2(o3.k_2.t2(".apk", filename), '_');
                            Pattern pattern = Pattern.compile("[-_.]+");
                            z2.f_2.A(pattern, "compile(...)");
                            String spacedName = pattern.matcher(baseName).replaceAll(" ");
                            z2.f_2.A(spacedName, "replaceAll(...)");
                            String name = o3.k_2.F2(spacedName).toString();
                            String appName = item.optString("appName");
                            if (!o3.k_2.m2(appName)) {
                                name = appName;
                            }
                            long size = item.optLong("size", 0L);
                            String id = "archive:".concat(filename);
                            if (o3.k_2.m2(name)) {
                                name = o3.k_2.t2(".apk", filename);
                            }
                            String summary = item.optString("description");
                            if (o3.k_2.m2(summary)) {
                                summary = filename;
                            }
                            String description = item.optString("description");
                            if (o3.k_2.m2(description)) {
                                description = filename;
                            }
                            List categories = z2.f_2.K0("archive");
                            String iconUrl = item.optString("iconUrl");
                            z2.f_2.y(iconUrl);
                            if (!o3.k_2.m2(iconUrl)) {
                                // Tie the icon URL to the listing content so a changed listing reloads it
                                StringBuilder builder = new StringBuilder().append(Urls.resolve(iconUrl));
                                String separator = "?";
                                if (o3.k_2.c2(iconUrl, "?")) {
                                    separator = "&";
                                }
                                StringBuilder queryBuilder = builder.append(separator).append("archive=");
                                int hashCode = json.hashCode();
                                z2.f_2.D(16);
                                String hash = Integer.toString(hashCode, 16);
                                z2.f_2.A(hash, "toString(...)");
                                iconUrl = queryBuilder.append(hash).toString();
                            }
                            z2.f_2.A(iconUrl, "let(...)");
                            if (o3.k_2.m2(downloadUrl)) {
                                downloadUrl = apkUrl;
                            }
                            z2.f_2.A(downloadUrl, "ifBlank(...)");
                            String sizeLabel;
                            if (size >= 1024L) {
                                if (size < 1024L) {
                                    sizeLabel = size + " B";
                                } else {
                                    double kilobytes = size / 1024.0;
                                    if (kilobytes < 1024.0) {
                                        sizeLabel = String.format("%.0f KB",
                                                Arrays.copyOf(new Object[]{Double.valueOf(kilobytes)}, 1));
                                    } else {
                                        sizeLabel = String.format("%.1f MB",
                                                Arrays.copyOf(new Object[]{Double.valueOf(kilobytes / 1024.0)}, 1));
                                    }
                                    z2.f_2.A(sizeLabel, "format(...)");
                                }
                            } else {
                                sizeLabel = "APK";
                            }
                            ConcurrentHashMap versionCache = AppRepositoryKt.cache;
                            String minSdkLabel = AppRepositoryKt.androidVersionName(minSdk);
                            Long installedVersionCode = installed != null ? (Long) installed.a : null;
                            String installedVersionName = installed != null ? (String) installed.d : null;
                            String sha256;
                            z2.f_2.A(sha256 = item.optString("sha256"), "optString(...)");
                            entry = new AppEntry(id, name, packageName, "APK Archive", "Kho APK", summary, description, categories, "APK Archive", emptyList,
                                    emptyList, iconUrl, "", versionCode, versionName, downloadUrl, apkUrl, sizeLabel, "\u2014", "", minSdk, minSdkLabel, installedVersionCode, installedVersionName, filename, sha256);
                        } else {
                            entry = null;
                        }
                    } else {
                        entry = null;
                    }
                } else {
                    entry = null;
                }
                if (entry != null) {
                    items.add(entry);
                }
            }
            return items;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
