package app.store;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class ManifestValidator extends FunctionReferenceImpl implements Function1 {
    public final int kind;

    // Kind 1 checks a version manifest, kind 2 a catalog, any other kind an archive listing.
    public ManifestValidator(int kind) {
        super(1, JsonParser.INSTANCE, JsonParser.class,
                kind == 1 ? "version" : kind == 2 ? "catalog" : "archive",
                kind == 1 ? "version(Ljava/lang/String;)Z"
                        : kind == 2 ? "catalog(Ljava/lang/String;)Z" : "archive(Ljava/lang/String;)Z", 0);
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object str) {
        switch (this.kind) {
            case 0:
                return validate((String) str);
            case 1:
                return validate((String) str);
            default:
                return validate((String) str);
        }
    }

    public final Boolean validate(String p0) {
        int i = this.kind;
        boolean valid = true;
        boolean result = false;
        Object receiver = this.receiver;
        switch (i) {
            case 0: {
                Intrinsics.checkNotNullParameter(p0, "p0");
                ((JsonParser) receiver).getClass();
                Object obj = JsonParser.parse(p0);
                JSONArray rows = obj instanceof JSONArray ? (JSONArray) obj : null;
                if (rows != null) {
                    Set names = new LinkedHashSet<>();
                    Iterable range = RangesKt.until(0, rows.length());
                    if (!(range instanceof Collection) || !((Collection) range).isEmpty()) {
                        Iterator it = range.iterator();
                        while (((IntIterator) it).hasNext()) {
                            JSONObject row = rows.optJSONObject(((IntIterator) it).nextInt());
                            if (row != null && Intrinsics.areEqual(row.optString("type"), "file")) {
                                String name = row.optString("name");
                                Intrinsics.checkNotNullExpressionValue(name, "optString(...)");
                                if (StringsKt.endsWith(name, ".apk", true)) {
                                    String uniqueName = row.optString("name");
                                    Intrinsics.checkNotNullExpressionValue(uniqueName, "optString(...)");
                                    if (names.add(uniqueName)) {
                                        String appName = row.optString("appName");
                                        Intrinsics.checkNotNullExpressionValue(appName, "optString(...)");
                                        if (!StringsKt.isBlank(appName)) {
                                            String packageName = row.optString("packageName");
                                            Intrinsics.checkNotNullExpressionValue(packageName, "optString(...)");
                                            if (!StringsKt.isBlank(packageName)) {
                                                String sha256Text = row.optString("sha256");
                                                Intrinsics.checkNotNullExpressionValue(sha256Text, "optString(...)");
                                                // A missing checksum is allowed
                                                if (StringsKt.isBlank(sha256Text)) {
                                                    continue;
                                                }
                                                String sha256 = row.optString("sha256");
                                                String normalized;
                                                if (sha256 != null) {
                                                    String it2 = StringsKt.trim((CharSequence) sha256).toString();
                                                    if (it2 != null) {
                                                        Pattern compile = Pattern.compile("[a-fA-F0-9]{64}");
                                                        Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
                                                        if (!compile.matcher(it2).matches()) {
                                                            it2 = null;
                                                        }
                                                        if (it2 != null) {
                                                            normalized = it2.toLowerCase(Locale.ROOT);
                                                            Intrinsics.checkNotNullExpressionValue(normalized, "toLowerCase(...)");
                                                        } else {
                                                            normalized = null;
                                                        }
                                                    } else {
                                                        normalized = null;
                                                    }
                                                } else {
                                                    normalized = null;
                                                }
                                                if (normalized != null) {
                                                    continue;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            valid = false;
                            break;
                        }
                    }
                    result = valid;
                }
                return result;
            }
            case 1: {
                Intrinsics.checkNotNullParameter(p0, "p0");
                ((JsonParser) receiver).getClass();
                Object obj2 = JsonParser.parse(p0);
                JSONObject root2 = obj2 instanceof JSONObject ? (JSONObject) obj2 : null;
                if (root2 != null) {
                    JSONObject it3 = root2;
                    check: {
                        if (it3.optInt("versionCode", -1) >= 0) {
                            String versionName = it3.optString("versionName");
                            Intrinsics.checkNotNullExpressionValue(versionName, "optString(...)");
                            if (!StringsKt.isBlank(versionName)) {
                                String optString = it3.optString("downloadUrl");
                                Intrinsics.checkNotNullExpressionValue(optString, "optString(...)");
                                if (StringsKt.isBlank(optString)) {
                                    String optString2 = it3.optString("apkUrl");
                                    Intrinsics.checkNotNullExpressionValue(optString2, "optString(...)");
                                    if (StringsKt.isBlank(optString2)) {
                                        valid = false;
                                        break check;
                                    }
                                }
                                String optString3 = it3.optString("sha256");
                                Intrinsics.checkNotNullExpressionValue(optString3, "optString(...)");
                                if (!StringsKt.isBlank(optString3)) {
                                    String sha2562 = it3.optString("sha256");
                                    String normalized = null;
                                    if (sha2562 != null) {
                                        String it4 = StringsKt.trim((CharSequence) sha2562).toString();
                                        if (it4 != null) {
                                            Pattern compile2 = Pattern.compile("[a-fA-F0-9]{64}");
                                            Intrinsics.checkNotNullExpressionValue(compile2, "compile(...)");
                                            if (!compile2.matcher(it4).matches()) {
                                                it4 = null;
                                            }
                                            if (it4 != null) {
                                                normalized = it4.toLowerCase(Locale.ROOT);
                                                Intrinsics.checkNotNullExpressionValue(normalized, "toLowerCase(...)");
                                            }
                                        }
                                    }
                                    if (normalized == null) {
                                        valid = false;
                                    }
                                }
                            } else {
                                valid = false;
                            }
                        } else {
                            valid = false;
                        }
                    }
                    result = valid;
                }
                return result;
            }
            default: {
                Intrinsics.checkNotNullParameter(p0, "p0");
                ((JsonParser) receiver).getClass();
                Object obj3 = JsonParser.parse(p0);
                JSONObject root3 = null;
                if (obj3 instanceof JSONObject) {
                    root3 = (JSONObject) obj3;
                }
                if (root3 != null && root3.optInt("schemaVersion", -1) == 1) {
                    JSONArray rows2 = root3.optJSONArray("apps");
                    if (rows2 != null) {
                        Set ids = new LinkedHashSet<>();
                        Iterable range2 = RangesKt.until(0, rows2.length());
                        if (!(range2 instanceof Collection) || !((Collection) range2).isEmpty()) {
                            Iterator it6 = range2.iterator();
                            while (((IntIterator) it6).hasNext()) {
                                JSONObject row2 = rows2.optJSONObject(((IntIterator) it6).nextInt());
                                if (row2 != null) {
                                    String id = row2.optString("id");
                                    Intrinsics.checkNotNullExpressionValue(id, "optString(...)");
                                    if (!StringsKt.isBlank(id)) {
                                        String uniqueId = row2.optString("id");
                                        Intrinsics.checkNotNullExpressionValue(uniqueId, "optString(...)");
                                        if (ids.add(uniqueId)) {
                                            String name = row2.optString("name");
                                            Intrinsics.checkNotNullExpressionValue(name, "optString(...)");
                                            if (!StringsKt.isBlank(name)) {
                                                String packageName = row2.optString("packageName");
                                                Intrinsics.checkNotNullExpressionValue(packageName, "optString(...)");
                                                if (!StringsKt.isBlank(packageName) && row2.optJSONArray("platforms") != null) {
                                                    continue;
                                                }
                                            }
                                        }
                                    }
                                }
                                valid = false;
                                break;
                            }
                        }
                        result = valid;
                    }
                }
                return result;
            }
        }
    }
}
