/*
 * Immutable description of an available update: the version code and name, primary and fallback
 * APK URLs, size text, changelog, a force flag and the expected SHA-256. equals, hashCode and
 * toString cover all eight fields, so two infos are equal only when every field matches.
 */
package app.store;

public final class SelfUpdateInfo {
    public final int versionCode;
    public final String versionName;
    public final String apkUrl;
    public final String fallbackApkUrl;
    public final String fileSize;
    public final String changelog;
    public final boolean forceUpdate;
    public final String sha256;

    public SelfUpdateInfo(int versionCode, String versionName, String apkUrl, String fallbackApkUrl, String fileSize, String changelog, boolean forceUpdate, String sha256) {
        // Only the two URLs are checked here, and the other strings are stored as given.
        z2.f_2.B(apkUrl, "apkUrl");
        z2.f_2.B(fallbackApkUrl, "fallbackApkUrl");
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.apkUrl = apkUrl;
        this.fallbackApkUrl = fallbackApkUrl;
        this.fileSize = fileSize;
        this.changelog = changelog;
        this.forceUpdate = forceUpdate;
        this.sha256 = sha256;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SelfUpdateInfo)) {
            return false;
        }
        SelfUpdateInfo updateInfo = (SelfUpdateInfo) obj;
        // Fields are compared in declaration order, and the first difference returns false.
        if (this.versionCode != updateInfo.versionCode) {
            return false;
        }
        if (!z2.f_2.l(this.versionName, updateInfo.versionName)) {
            return false;
        }
        if (!z2.f_2.l(this.apkUrl, updateInfo.apkUrl)) {
            return false;
        }
        if (!z2.f_2.l(this.fallbackApkUrl, updateInfo.fallbackApkUrl)) {
            return false;
        }
        if (!z2.f_2.l(this.fileSize, updateInfo.fileSize)) {
            return false;
        }
        if (!z2.f_2.l(this.changelog, updateInfo.changelog)) {
            return false;
        }
        if (this.forceUpdate != updateInfo.forceUpdate) {
            return false;
        }
        if (!z2.f_2.l(this.sha256, updateInfo.sha256)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Each field is folded in declaration order with the usual multiply-by-31 step, starting
        // from versionCode, and sha256 is added last without a final multiply.
        int hashCode = Integer.hashCode(this.versionCode) * 31;
        return this.sha256.hashCode() + ((Boolean.hashCode(this.forceUpdate) + a.h_2.e(this.changelog, a.h_2.e(this.fileSize, a.h_2.e(this.fallbackApkUrl, a.h_2.e(this.apkUrl, a.h_2.e(this.versionName, hashCode, 31), 31), 31), 31), 31)) * 31);
    }

    @Override
    public final String toString() {
        // The output includes both download URLs and the checksum along with the other fields.
        return "SelfUpdateInfo(versionCode=" + this.versionCode + ", versionName=" + this.versionName + ", apkUrl=" + this.apkUrl + ", fallbackApkUrl=" + this.fallbackApkUrl + ", fileSize=" + this.fileSize + ", changelog=" + this.changelog + ", forceUpdate=" + this.forceUpdate + ", sha256=" + this.sha256 + ")";
    }
}
