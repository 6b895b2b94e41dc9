package app.store;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ManifestValidator extends i3.h_2 implements h3.l_2 {
    public final int kind;

    // Kind 1 checks a version manifest, kind 2 a catalog, any other kind an archive listing.
    public ManifestValidator(int kind) {
        super(1, JsonParser.INSTANCE, JsonParser.class,
                kind == 1 ? "version" : kind == 2 ? "catalog" : "archive",
                kind == 1 ? "version(Ljava/lang/String;)Z"
                        : kind == 2 ? "catalog(Ljava/lang/String;)Z" : "archive(Ljava/lang/String;)Z");
        this.kind = kind;
    }

    @Override
    public final Object e(Object str) {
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
        Object receiver = this.d;
        switch (i) {
            case 0: {
                z2.f_2.B(p0, "p0");
                ((JsonParser) receiver).getClass();
                Object obj = JsonParser.parse(p0);
                JSONArray rows = obj instanceof JSONArray ? (JSONArray) obj : null;
                if (rows != null) {
                    Set names = new LinkedHashSet<>();
                    l3.a_2 range = z2.f_2.Q1(0, rows.length());
                    if (!(range instanceof Collection) || !((Collection) range).isEmpty()) {
                        Iterator it = range.iterator();
                        while (((l3.b_2) it).e) {
                            JSONObject row = rows.optJSONObject(((l3.b_2) it).b());
                            if (row != null && z2.f_2.l(row.optString("type"), "file")) {
                                String name = row.optString("name");
                                z2.f_2.A(name, "optString(...)");
                                if (o3.k_2.d2(name, ".apk", true)) {
                                    String uniqueName = row.optString("name");
                                    z2.f_2.A(uniqueName, "optString(...)");
                                    if (names.add(uniqueName)) {
                                        String appName = row.optString("appName");
                                        z2.f_2.A(appName, "optString(...)");
                                        if (!o3.k_2.m2(appName)) {
                                            String packageName = row.optString("packageName");
                                            z2.f_2.A(packageName, "optString(...)");
                                            if (!o3.k_2.m2(packageName)) {
                                                String sha256Text = row.optString("sha256");
                                                z2.f_2.A(sha256Text, "optString(...)");
                                                // A missing checksum is allowed
                                                if (o3.k_2.m2(sha256Text)) {
                                                    continue;
                                                }
                                                String sha256 = row.optString("sha256");
                                                String normalized;
                                                if (sha256 != null) {
                                                    String it2 = o3.k_2.F2(sha256).toString();
                                                    if (it2 != null) {
                                                        Pattern compile = Pattern.compile("[a-fA-F0-9]{64}");
                                                        z2.f_2.A(compile, "compile(...)");
                                                        if (!compile.matcher(it2).matches()) {
                                                            it2 = null;
                                                        }
                                                        if (it2 != null) {
                                                            normalized = it2.toLowerCase(Locale.ROOT);
                                                            z2.f_2.A(normalized, "toLowerCase(...)");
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
                z2.f_2.B(p0, "p0");
                ((JsonParser) receiver).getClass();
                Object obj2 = JsonParser.parse(p0);
                JSONObject root2 = obj2 instanceof JSONObject ? (JSONObject) obj2 : null;
                if (root2 != null) {
                    JSONObject it3 = root2;
                    check: {
                        if (it3.optInt("versionCode", -1) >= 0) {
                            String versionName = it3.optString("versionName");
                            z2.f_2.A(versionName, "optString(...)");
                            if (!o3.k_2.m2(versionName)) {
                                String optString = it3.optString("downloadUrl");
                                z2.f_2.A(optString, "optString(...)");
                                if (o3.k_2.m2(optString)) {
                                    String optString2 = it3.optString("apkUrl");
                                    z2.f_2.A(optString2, "optString(...)");
                                    if (o3.k_2.m2(optString2)) {
                                        valid = false;
                                        break check;
                                    }
                                }
                                String optString3 = it3.optString("sha256");
                                z2.f_2.A(optString3, "optString(...)");
                                if (!o3.k_2.m2(optString3)) {
                                    String sha2562 = it3.optString("sha256");
                                    String normalized = null;
                                    if (sha2562 != null) {
                                        String it4 = o3.k_2.F2(sha2562).toString();
                                        if (it4 != null) {
                                            Pattern compile2 = Pattern.compile("[a-fA-F0-9]{64}");
                                            z2.f_2.A(compile2, "compile(...)");
                                            if (!compile2.matcher(it4).matches()) {
                                                it4 = null;
                                            }
                                            if (it4 != null) {
                                                normalized = it4.toLowerCase(Locale.ROOT);
                                                z2.f_2.A(normalized, "toLowerCase(...)");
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
                z2.f_2.B(p0, "p0");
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
                        l3.a_2 range2 = z2.f_2.Q1(0, rows2.length());
                        if (!(range2 instanceof Collection) || !((Collection) range2).isEmpty()) {
                            Iterator it6 = range2.iterator();
                            while (((l3.b_2) it6).e) {
                                JSONObject row2 = rows2.optJSONObject(((l3.b_2) it6).b());
                                if (row2 != null) {
                                    String id = row2.optString("id");
                                    z2.f_2.A(id, "optString(...)");
                                    if (!o3.k_2.m2(id)) {
                                        String uniqueId = row2.optString("id");
                                        z2.f_2.A(uniqueId, "optString(...)");
                                        if (ids.add(uniqueId)) {
                                            String name = row2.optString("name");
                                            z2.f_2.A(name, "optString(...)");
                                            if (!o3.k_2.m2(name)) {
                                                String packageName = row2.optString("packageName");
                                                z2.f_2.A(packageName, "optString(...)");
                                                if (!o3.k_2.m2(packageName) && row2.optJSONArray("platforms") != null) {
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
