/*
 * Decides whether a newer build of the app is offered, returning a SelfUpdateInfo or null. f
 * copies the captured JSON into a new instance with the given continuation, and d runs h on it. h
 * fetches the version JSON named by versionJsonUrl and builds the result only when every check
 * below passes.
 */
package app.store;

import org.json.JSONObject;

public final class FetchUpdateInfo extends b3.i_2 implements g3.p_2 {
    public final JSONObject $json;

    public FetchUpdateInfo(JSONObject jSONObject, z2.e_2 continuation) {
        super(2, continuation);
        this.$json = jSONObject;
    }

    @Override
    public final Object d(Object obj, Object obj2) {
        return ((FetchUpdateInfo) f((o3.x_2) obj, (z2.e_2) obj2)).h(w2.h_2.a);
    }

    @Override
    public final z2.e_2 f(Object obj, z2.e_2 continuation) {
        return new FetchUpdateInfo(this.$json, continuation);
    }

    @Override
    public final Object h(Object obj) {
        z2.f_2.G1(obj);
        // forces AppUtilsKt class initialisation
        v3.x_2 httpClient = AppUtilsKt.httpClient;
        JSONObject jSONObject = this.$json;
        SelfUpdateInfo selfUpdateInfo = null;
        // A null JSON, or a versionJsonUrl that passes k2, returns null without any network
        // request.
        if (jSONObject != null) {
            String strOptString2 = jSONObject.optString("versionJsonUrl");
            z2.f_2.y(strOptString2);
            if (!n3.h_2.k2(strOptString2)) {
                String strFetchFirstSuccessfulBody = AppUtilsKt.fetchFirstSuccessfulBody(AppUtilsKt.candidateUrls(strOptString2));
                if (strFetchFirstSuccessfulBody != null) {
                    try {
                        JSONObject jSONObject2 = new JSONObject(strFetchFirstSuccessfulBody);
                        int iOptInt = jSONObject2.optInt("versionCode", 0);
                        // Only a versionCode above 1 counts as an update; a missing code defaults
                        // to 0, so it and a code of 1 both yield null.
                        if (iOptInt > 1) {
                            String strOptString3 = jSONObject2.optString("downloadUrl");
                            z2.f_2.y(strOptString3);
                            if (n3.h_2.k2(strOptString3)) {
                                strOptString3 = null;
                            }
                            // downloadUrl is preferred, and apkUrl is used only when downloadUrl
                            // passed k2.
                            if (strOptString3 == null) {
                                strOptString3 = jSONObject2.optString("apkUrl");
                            }
                            z2.f_2.y(strOptString3);
                            String strOptString4 = n3.h_2.r2(strOptString3, "https://store-origin.example/app-store/",
                                    "https://store-mirror.example/");
                            // If the rewritten URL passes k2, no update is offered even though the
                            // version code qualified.
                            if (!n3.h_2.k2(strOptString4)) {
                                String strOptString5 = jSONObject2.optString("versionName", "");
                                z2.f_2.A(strOptString5, "optString(...)");
                                String strAlternateUrl = AppUtilsKt.alternateUrl(strOptString4);
                                String strOptString6 = jSONObject2.optString("fileSize", "");
                                z2.f_2.A(strOptString6, "optString(...)");
                                String strOptString7 = jSONObject2.optString("changelog", "");
                                z2.f_2.A(strOptString7, "optString(...)");
                                selfUpdateInfo = new SelfUpdateInfo(iOptInt, strOptString5, strOptString4, strAlternateUrl, strOptString6, strOptString7);
                            }
                        }
                    } catch (Exception unused) {
                        // unreadable version data means no update is offered
                    }
                }
            }
        }
        return selfUpdateInfo;
    }
}
