/*
 * Checks whether a JSON text has one of three expected shapes and answers with a Boolean; the
 * class serves as a one-argument function reference bound to JsonParser.INSTANCE. The kind chosen
 * in the constructor picks both the reference's reported name and the branch taken in validate,
 * and invoke always forwards to validate. Each branch parses with JsonParser.parse and returns
 * false when the parsed value is not the expected array or object. Otherwise it scans rows and
 * stops at the first rejected one.
 */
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
    /**
     * In validate, kind 0 checks an array of file rows, kind 1 a single version object, and every
     * other kind a catalog object with an apps array.
     */
    public final int kind;

    // Kind 1 checks a version manifest, kind 2 a catalog, any other kind an archive listing.
    public ManifestValidator(int kind) {
        // Arguments to FunctionReferenceImpl: arity 1, the bound JsonParser receiver, its class,
        // the chosen name and its JVM signature, and flags 0.
        super(1, JsonParser.INSTANCE, JsonParser.class,
                kind == 1 ? "version" : kind == 2 ? "catalog" : "archive",
                kind == 1 ? "version(Ljava/lang/String;)Z"
                        : kind == 2 ? "catalog(Ljava/lang/String;)Z" : "archive(Ljava/lang/String;)Z", 0);
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object json) {
        // All three cases call the same validate method, which does its own switch on kind.
        switch (this.kind) {
            case 0:
                return validate((String) json);
            case 1:
                return validate((String) json);
            default:
                return validate((String) json);
        }
    }

    /**
     * result starts false, so a root of the wrong type gives false. valid starts true, so a list
     * with no rows passes; for example, [] is accepted for kind 0, and
     * {"schemaVersion":1,"apps":[]} is accepted for the catalog kind.
     */
    public final Boolean validate(String json) {
        boolean valid = true;
        boolean result = false;
        Object receiver = this.receiver;
        switch (this.kind) {
            case 0: {
                Intrinsics.checkNotNullParameter(json, "p0");
                ((JsonParser) receiver).getClass();
                // Whatever parse returns is used only if it is a JSONArray.
                Object parsed = JsonParser.parse(json);
                JSONArray rows = parsed instanceof JSONArray ? (JSONArray) parsed : null;
                if (rows != null) {
                    Set names = new LinkedHashSet<>();
                    Iterable range = RangesKt.until(0, rows.length());
                    // An IntRange is not a Collection, so the loop is always entered; with zero
                    // rows it finds nothing and valid stays true.
                    if (!(range instanceof Collection) || !((Collection) range).isEmpty()) {
                        Iterator iterator = range.iterator();
                        while (((IntIterator) iterator).hasNext()) {
                            JSONObject row = rows.optJSONObject(((IntIterator) iterator).nextInt());
                            // A row passes only by reaching one of the continue statements. It
                            // must be an object with type file, have a name ending in .apk in any
                            // case, have a name not seen before, have non-blank appName and
                            // packageName, and have a sha256 that is either blank or valid. Any
                            // failed test falls through to the rejection after the chain.
                            if (row != null && Intrinsics.areEqual(row.optString("type"), "file")) {
                                String name = row.optString("name");
                                Intrinsics.checkNotNullExpressionValue(name, "optString(...)");
                                if (StringsKt.endsWith(name, ".apk", true)) {
                                    String uniqueName = row.optString("name");
                                    Intrinsics.checkNotNullExpressionValue(uniqueName, "optString(...)");
                                    // Set.add returns false for a repeated name, so a second row
                                    // named a.apk rejects the whole listing.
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
                                                    String trimmed = StringsKt.trim((CharSequence) sha256).toString();
                                                    if (trimmed != null) {
                                                        Pattern hexPattern = Pattern.compile("[a-fA-F0-9]{64}");
                                                        Intrinsics.checkNotNullExpressionValue(hexPattern, "compile(...)");
                                                        // After trimming, the value must be exactly 64 hex
                                                        // digits in either case. Example: a value with
                                                        // padding spaces and uppercase digits passes, while
                                                        // 63 digits or any letter past f fails.
                                                        if (!hexPattern.matcher(trimmed).matches()) {
                                                            trimmed = null;
                                                        }
                                                        if (trimmed != null) {
                                                            normalized = trimmed.toLowerCase(Locale.ROOT);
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
                                                // The lowercased form is used only to tell whether
                                                // the check passed; it is not stored.
                                                if (normalized != null) {
                                                    continue;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Reached by every failed test in the chain above. One bad row makes
                            // the whole listing invalid, and break stops scanning.
                            valid = false;
                            break;
                        }
                    }
                    result = valid;
                }
                return result;
            }
            case 1: {
                Intrinsics.checkNotNullParameter(json, "p0");
                ((JsonParser) receiver).getClass();
                Object parsed = JsonParser.parse(json);
                JSONObject root = parsed instanceof JSONObject ? (JSONObject) parsed : null;
                if (root != null) {
                    // break check skips the remaining tests once a required URL is missing.
                    check: {
                        // A missing or non-numeric versionCode reads as -1 and fails. 0 is the
                        // smallest accepted code.
                        if (root.optInt("versionCode", -1) >= 0) {
                            String versionName = root.optString("versionName");
                            Intrinsics.checkNotNullExpressionValue(versionName, "optString(...)");
                            if (!StringsKt.isBlank(versionName)) {
                                String downloadUrl = root.optString("downloadUrl");
                                Intrinsics.checkNotNullExpressionValue(downloadUrl, "optString(...)");
                                // At least one of downloadUrl and apkUrl must be non-blank;
                                // downloadUrl is tried first.
                                if (StringsKt.isBlank(downloadUrl)) {
                                    String apkUrl = root.optString("apkUrl");
                                    Intrinsics.checkNotNullExpressionValue(apkUrl, "optString(...)");
                                    if (StringsKt.isBlank(apkUrl)) {
                                        valid = false;
                                        break check;
                                    }
                                }
                                String sha256Text = root.optString("sha256");
                                Intrinsics.checkNotNullExpressionValue(sha256Text, "optString(...)");
                                // sha256 is optional, but if present it must pass the same
                                // trim-and-64-hex-digit test as in kind 0.
                                if (!StringsKt.isBlank(sha256Text)) {
                                    String sha256 = root.optString("sha256");
                                    String normalized = null;
                                    if (sha256 != null) {
                                        String trimmed = StringsKt.trim((CharSequence) sha256).toString();
                                        if (trimmed != null) {
                                            Pattern hexPattern = Pattern.compile("[a-fA-F0-9]{64}");
                                            Intrinsics.checkNotNullExpressionValue(hexPattern, "compile(...)");
                                            if (!hexPattern.matcher(trimmed).matches()) {
                                                trimmed = null;
                                            }
                                            if (trimmed != null) {
                                                normalized = trimmed.toLowerCase(Locale.ROOT);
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
                Intrinsics.checkNotNullParameter(json, "p0");
                ((JsonParser) receiver).getClass();
                Object parsed = JsonParser.parse(json);
                JSONObject root = null;
                if (parsed instanceof JSONObject) {
                    root = (JSONObject) parsed;
                }
                // The root must be an object whose schemaVersion is exactly 1, and the apps array
                // must exist. Otherwise result stays false.
                if (root != null && root.optInt("schemaVersion", -1) == 1) {
                    JSONArray rows = root.optJSONArray("apps");
                    if (rows != null) {
                        Set ids = new LinkedHashSet<>();
                        Iterable range = RangesKt.until(0, rows.length());
                        if (!(range instanceof Collection) || !((Collection) range).isEmpty()) {
                            Iterator iterator = range.iterator();
                            while (((IntIterator) iterator).hasNext()) {
                                JSONObject row = rows.optJSONObject(((IntIterator) iterator).nextInt());
                                // Each app needs a non-blank id that no earlier app used, a
                                // non-blank name and packageName, and a platforms array; that
                                // array may be empty. The first app failing any of these rejects
                                // the catalog.
                                if (row != null) {
                                    String id = row.optString("id");
                                    Intrinsics.checkNotNullExpressionValue(id, "optString(...)");
                                    if (!StringsKt.isBlank(id)) {
                                        String uniqueId = row.optString("id");
                                        Intrinsics.checkNotNullExpressionValue(uniqueId, "optString(...)");
                                        if (ids.add(uniqueId)) {
                                            String name = row.optString("name");
                                            Intrinsics.checkNotNullExpressionValue(name, "optString(...)");
                                            if (!StringsKt.isBlank(name)) {
                                                String packageName = row.optString("packageName");
                                                Intrinsics.checkNotNullExpressionValue(packageName, "optString(...)");
                                                if (!StringsKt.isBlank(packageName) && row.optJSONArray("platforms") != null) {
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
