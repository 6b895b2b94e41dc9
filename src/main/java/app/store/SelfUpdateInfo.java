/*
 * Immutable description of an available update: the version code and name, primary and fallback
 * APK URLs, size text, changelog, a force flag and the expected SHA-256. equals, hashCode and
 * toString cover all eight fields, so two infos are equal only when every field matches.
 */
package app.store;

import kotlin.jvm.internal.Intrinsics;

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
        Intrinsics.checkNotNullParameter(apkUrl, "apkUrl");
        Intrinsics.checkNotNullParameter(fallbackApkUrl, "fallbackApkUrl");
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
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SelfUpdateInfo)) {
            return false;
        }
        SelfUpdateInfo updateInfo = (SelfUpdateInfo) other;
        // Fields are compared in declaration order, and the first difference returns false.
        if (this.versionCode != updateInfo.versionCode) {
            return false;
        }
        if (!Intrinsics.areEqual(this.versionName, updateInfo.versionName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.apkUrl, updateInfo.apkUrl)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.fallbackApkUrl, updateInfo.fallbackApkUrl)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.fileSize, updateInfo.fileSize)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.changelog, updateInfo.changelog)) {
            return false;
        }
        if (this.forceUpdate != updateInfo.forceUpdate) {
            return false;
        }
        if (!Intrinsics.areEqual(this.sha256, updateInfo.sha256)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Each field is folded in declaration order with the usual multiply-by-31 step, starting
        // from versionCode, and sha256 is added last without a final multiply.
        int hashCode = Integer.hashCode(this.versionCode) * 31;
        return this.sha256.hashCode() + ((Boolean.hashCode(this.forceUpdate) + (this.changelog.hashCode() + (this.fileSize.hashCode() + (this.fallbackApkUrl.hashCode() + (this.apkUrl.hashCode() + (this.versionName.hashCode() + hashCode) * 31) * 31) * 31) * 31) * 31) * 31);
    }

    @Override
    public final String toString() {
        // The output includes both download URLs and the checksum along with the other fields.
        return "SelfUpdateInfo(versionCode=" + this.versionCode + ", versionName=" + this.versionName + ", apkUrl=" + this.apkUrl + ", fallbackApkUrl=" + this.fallbackApkUrl + ", fileSize=" + this.fileSize + ", changelog=" + this.changelog + ", forceUpdate=" + this.forceUpdate + ", sha256=" + this.sha256 + ")";
    }
}
