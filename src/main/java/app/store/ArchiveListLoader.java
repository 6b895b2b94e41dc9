/*
 * Loads the archive listing and turns each JSON row that describes an .apk file into a StoreApp,
 * returning them as a list from the body of a suspend lambda that takes a coroutine scope. invoke
 * goes through create, which copies the Context into a new instance, and then runs invokeSuspend
 * with Unit. invokeSuspend gets the listing text through AppRepositoryKt.openVersionFile and
 * RemoteCacheLoader.resolve, and records the snapshot's source with
 * AppRepositoryKt.setNetworkType. It then fills every StoreApp field from the row's own keys,
 * falling back to values taken from the file name. Any failure, including malformed JSON, is
 * rethrown unchanged rather than yielding a partial list.
 */
package app.store;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.CharsKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

public final class ArchiveListLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object scope;
    public final Context context;

    public ArchiveListLoader(Context context, Continuation continuation) {
        super(2, continuation);
        this.context = context;
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        // Builds a new loader for this call through create and runs it at once with Unit, so the
        // list, or the thrown error, comes back directly.
        return ((ArchiveListLoader) create((CoroutineScope) coroutineScope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // A fresh instance per call keeps scope separate between runs; only the Context carries
        // over.
        ArchiveListLoader loader = new ArchiveListLoader(this.context, continuation);
        loader.scope = value;
        return loader;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ResultKt.throwOnFailure(result);
            // The listing comes from AppRepositoryKt.openVersionFile, which is given the name
            // archive-last-known.json and a kind-0 ManifestValidator; that validator accepts only
            // an array of uniquely named .apk file rows.
            RemoteCacheLoader source = AppRepositoryKt.openVersionFile(this.context, "archive-last-known.json", new ManifestValidator(0));
            JsonSnapshot loaded = source.resolve(new RemoteTextProducer(2));
            // The snapshot's source is recorded before the body is checked, so it is set even when
            // the body is null and the result is empty.
            AppRepositoryKt.setNetworkType(loaded.source);
            String json = loaded.body;
            List emptyList = CollectionsKt.emptyList();
            // With no body there is no listing, so the empty list is returned. The same list
            // instance also fills two list arguments of every StoreApp built below.
            if (json == null) {
                return emptyList;
            }
            // The body must be a JSON array. An object or malformed text makes the constructor
            // throw, and the catch below rethrows that error, so no partial list is returned.
            JSONArray array = new JSONArray(json);
            // The indices run from 0 up to, but not including, length, so an empty array yields an
            // empty ArrayList.
            IntRange range = RangesKt.until(0, array.length());
            ArrayList items = new ArrayList<>();
            Iterator iterator = range.iterator();
            while (((IntIterator) iterator).hasNext()) {
                JSONObject item = array.optJSONObject(((IntIterator) iterator).nextInt());
                StoreApp entry;
                // Only object rows whose type is file and whose name ends with .apk, in any letter
                // case, become entries; every other row leaves entry null and is dropped below.
                // optString gives an empty string for a missing key, so a row without a name fails
                // the suffix test.
                if (item != null) {
                    String filename = item.optString("name");
                    if (Intrinsics.areEqual(item.optString("type"), "file")) {
                        Intrinsics.checkNotNull(filename);
                        if (StringsKt.endsWith(filename, ".apk", true)) {
                            String path = item.optString("path");
                            if (StringsKt.isBlank(path)) {
                                // Example: a row named Foo_1.2.apk with no path gets the path
                                // archive-apk/Foo_1.2.apk.
                                path = "archive-apk/".concat(filename);
                            }
                            String downloadUrl = item.optString("download_url");
                            // The path is split on '/', each segment is mapped through
                            // ByteCodec.URI_ENCODE, and the segments are rejoined with '/'. Only
                            // the segments are transformed, so the slashes survive; the result is
                            // appended to the base URL. A limit of -1 means no segment is dropped.
                            Intrinsics.checkNotNull(path);
                            // The fallback base; the nova.mediaBase system property points it at another server.
                            String apkUrl = System.getProperty("nova.mediaBase", "https://media.githubusercontent.com/media/example-dev/app-store/main/")
                                    .concat(CollectionsKt.joinToString(StringsKt.split(path, new char[]{'/'}, false, 0), "/", "", "", -1, "...", ByteCodec.URI_ENCODE));
                            // match is null when the file name does not fit the pattern. Every
                            // fallback below then uses its default: an empty package, the version
                            // name Archive and version code 0.
                            MatchResult match = AppRepositoryKt.getVersionFilenamePattern().find(filename, 0);
                            // Package name, version name and version code fall back to the file name's groups
                            String packageName = item.optString("packageName");
                            if (StringsKt.isBlank(packageName)) {
                                if (match != null) {
                                    packageName = match.getGroupValues().get(1);
                                } else {
                                    packageName = null;
                                }
                                if (packageName == null) {
                                    packageName = "";
                                }
                            }
                            String versionName = item.optString("versionName");
                            // The version name is taken in this order: the row's versionName, then
                            // group 2 if it is not blank, then Archive.
                            if (StringsKt.isBlank(versionName)) {
                                if (match != null) {
                                    versionName = match.getGroupValues().get(2);
                                    if (versionName != null) {
                                        if (StringsKt.isBlank(versionName)) {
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
                            // Group 3 must parse as an Int; text that is not a number, or that
                            // overflows an Int, gives 0. The row's versionCode still overrides
                            // this value on the next line.
                            if (match != null && (codeGroup = match.getGroupValues().get(3)) != null
                                    && (parsedCode = StringsKt.toIntOrNull(codeGroup)) != null) {
                                defaultVersionCode = parsedCode;
                            } else {
                                defaultVersionCode = 0;
                            }
                            int versionCode = item.optInt("versionCode", defaultVersionCode);
                            // Example: Tool_minAPI26.apk gives 26, and a name without such a token
                            // gives the default 24. A minSdkVersion in the row overrides either.
                            MatchResult minApiMatch = new Regex("minAPI(\\d+)").find(filename, 0);
                            String minApiGroup;
                            Integer parsedMinApi;
                            int defaultMinSdk;
                            if (minApiMatch != null && (minApiGroup = minApiMatch.getGroupValues().get(1)) != null
                                    && (parsedMinApi = StringsKt.toIntOrNull(minApiGroup)) != null) {
                                defaultMinSdk = parsedMinApi;
                            } else {
                                defaultMinSdk = 24;
                            }
                            int minSdk = item.optInt("minSdkVersion", defaultMinSdk);
                            String installedPackage;
                            // The installed version is looked up only for a non-blank package. The
                            // Pair it returns supplies the installed version code (first) and
                            // version name (second) used further down.
                            if (!StringsKt.isBlank(packageName)) {
                                installedPackage = packageName;
                            } else {
                                installedPackage = null;
                            }
                            Pair installed;
                            if (installedPackage != null) {
                                installed = AppRepositoryKt.getInstalledVersion(this.context, installedPackage);
                            } else {
                                installed = null;
                            }
                            // Example: my-cool.app_1.2.apk loses its .apk suffix, is cut before
                            // the first '_' to my-cool.app, and has each run of '-', '_' or '.'
                            // replaced by a space, giving my cool app. A name without '_' keeps
                            // its whole stem.
                            String baseName = StringsKt.substringBefore(StringsKt.removeSuffix(filename, ".apk"), '_', StringsKt.removeSuffix(filename, ".apk"));
                            Pattern pattern = Pattern.compile("[-_.]+");
                            Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
                            String spacedName = pattern.matcher(baseName).replaceAll(" ");
                            Intrinsics.checkNotNullExpressionValue(spacedName, "replaceAll(...)");
                            String name = StringsKt.trim((CharSequence) spacedName).toString();
                            String appName = item.optString("appName");
                            // A non-blank appName replaces the derived name.
                            if (!StringsKt.isBlank(appName)) {
                                name = appName;
                            }
                            long size = item.optLong("size", 0L);
                            // The id depends only on the file name, so two rows with the same name
                            // get the same id.
                            String id = "archive:".concat(filename);
                            // This check runs after the appName check, so it also catches a blank
                            // appName paired with a blank derived name. Example: _1.apk derives an
                            // empty name and falls back to _1.
                            if (StringsKt.isBlank(name)) {
                                name = StringsKt.removeSuffix(filename, ".apk");
                            }
                            // Summary and description both read the description key and both fall
                            // back to the file name.
                            String summary = item.optString("description");
                            if (StringsKt.isBlank(summary)) {
                                summary = filename;
                            }
                            String description = item.optString("description");
                            if (StringsKt.isBlank(description)) {
                                description = filename;
                            }
                            List categories = CollectionsKt.listOf("archive");
                            String iconUrl = item.optString("iconUrl");
                            Intrinsics.checkNotNull(iconUrl);
                            // A blank iconUrl is kept as it is.
                            if (!StringsKt.isBlank(iconUrl)) {
                                // Tie the icon URL to the listing content so a changed listing reloads it
                                StringBuilder builder = new StringBuilder().append(UrlRewriter.rewriteUrl(iconUrl));
                                String separator = "?";
                                // The separator is chosen from the row's URL before rewriting, not
                                // from what rewriteUrl returns.
                                if (StringsKt.contains(iconUrl, "?", false)) {
                                    separator = "&";
                                }
                                StringBuilder queryBuilder = builder.append(separator).append("archive=");
                                // The hash is of the whole listing text, printed in base 16, and a
                                // negative hash keeps its minus sign. Example: hash 255 gives
                                // archive=ff, and hash -255 gives archive=-ff.
                                int hashCode = json.hashCode();
                                CharsKt.checkRadix(16);
                                String hash = Integer.toString(hashCode, 16);
                                Intrinsics.checkNotNullExpressionValue(hash, "toString(...)");
                                iconUrl = queryBuilder.append(hash).toString();
                            }
                            Intrinsics.checkNotNullExpressionValue(iconUrl, "let(...)");
                            // A blank download_url falls back to the apkUrl built above.
                            if (StringsKt.isBlank(downloadUrl)) {
                                downloadUrl = apkUrl;
                            }
                            Intrinsics.checkNotNullExpressionValue(downloadUrl, "ifBlank(...)");
                            String sizeLabel;
                            // Sizes below 1024 bytes, including a missing size read as 0, are
                            // labelled APK. Otherwise 2048 gives 2 KB, while 5000000 gives 4882.8
                            // KB, which is at least 1024 and so becomes 4.8 MB. String.format uses
                            // the default locale, so the decimal mark can differ.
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
                                    Intrinsics.checkNotNullExpressionValue(sizeLabel, "format(...)");
                                }
                            } else {
                                sizeLabel = "APK";
                            }
                            String minSdkLabel = AppRepositoryKt.androidVersionLabel(minSdk);
                            Long installedVersionCode = installed != null ? (Long) installed.getFirst() : null;
                            String installedVersionName = installed != null ? (String) installed.getSecond() : null;
                            String sha256;
                            // sha256 is passed on exactly as the row gives it; no trimming or
                            // format check happens here.
                            Intrinsics.checkNotNullExpressionValue(sha256 = item.optString("sha256"), "optString(...)");
                            // The arguments are positional, so their order must match StoreApp's
                            // constructor.
                            entry = new StoreApp(id, name, packageName, "APK Archive", "Kho APK", summary, description, categories, "APK Archive", emptyList,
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
                // Kept entries stay in the array's order.
                if (entry != null) {
                    items.add(entry);
                }
            }
            return items;
        } catch (Throwable thrown) {
            // Any Throwable, including JSON errors and failures from the loaders, leaves unchanged
            // through rethrowUnchecked. The throw keyword is there only to end the block.
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as it is and
        // nothing is ever returned.
        throw (T) thrown;
    }
}
