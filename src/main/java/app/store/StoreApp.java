/*
 * Holds one catalog entry as an immutable value. It carries display text in English and
 * Vietnamese, platform tags, download URLs with a fallback, the latest published version and the
 * installed version if there is one. updateStatus compares installedVersionCode with
 * latestVersionCode to classify the entry, and hasArchive scans platforms for an archive marker;
 * the card code branches on both to choose labels, icons and actions. equals, hashCode and
 * toString cover every field in declaration order, so two entries are equal only when all fields
 * match, including the installed version.
 */
package app.store;

import androidx.annotation.NonNull;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/** Một app trong catalog. */
public final class StoreApp {
    /**
     * Key into the adapter's install-state map, and the value updateStates compares to find which
     * rows changed.
     */
    public final String appId;
    public final String name;           // tên hiển thị
    public final String packageName;
    /**
     * Each text field has an En and a Vi variant, and both are declared non-null. The adapter
     * picks one on every bind from its vietnamese flag.
     */
    @NonNull public final String categoryEn;
    @NonNull public final String categoryVi;
    @NonNull public final String descriptionEn;
    @NonNull public final String descriptionVi;
    /**
     * Kept by reference, not copied. Any element that contains the substring archive makes
     * hasArchive true.
     */
    @NonNull public final List<String> platforms;
    @NonNull public final String platformLabel;
    @NonNull public final List<String> tagsEn;
    @NonNull public final List<String> tagsVi;
    @NonNull public final String iconUrl;
    @NonNull public final String versionJsonUrl;
    /**
     * Compared numerically with installedVersionCode; the int is widened when it is compared with
     * the Long.
     */
    public final int latestVersionCode;
    public final String latestVersionName;
    @NonNull public final String apkUrl;          // URL tải
    @NonNull public final String fallbackApkUrl;  // URL dự phòng
    @NonNull public final String fileSize;
    @NonNull public final String releaseDate;
    public final String changelog;
    public final int minSdkVersion;
    public final String minOsLabel;
    /**
     * Null means the package is not installed, and it is the only input that yields NOT_INSTALLED.
     */
    public final Long installedVersionCode;
    public final String installedVersionName;
    /**
     * May be null; the adapter then puts an empty string in the card's content description.
     */
    public final String archiveFileName;          // tên file archive
    @NonNull public final String sha256;

    /**
     * Stores every argument exactly as given, with no validation or copying; the first parameter
     * becomes appId.
     */
    public StoreApp(String id, String name, String packageName,
                     @NonNull String categoryEn, @NonNull String categoryVi,
                     @NonNull String descriptionEn, @NonNull String descriptionVi,
                     @NonNull List<String> platforms, @NonNull String platformLabel,
                     @NonNull List<String> tagsEn, @NonNull List<String> tagsVi,
                     @NonNull String iconUrl, @NonNull String versionJsonUrl,
                     int latestVersionCode, String latestVersionName,
                     @NonNull String apkUrl, @NonNull String fallbackApkUrl,
                     @NonNull String fileSize, @NonNull String releaseDate,
                     String changelog, int minSdkVersion, String minOsLabel,
                     Long installedVersionCode, String installedVersionName,
                     String archiveFileName, @NonNull String sha256) {
        this.appId = id;
        this.name = name;
        this.packageName = packageName;
        this.categoryEn = categoryEn;
        this.categoryVi = categoryVi;
        this.descriptionEn = descriptionEn;
        this.descriptionVi = descriptionVi;
        this.platforms = platforms;
        this.platformLabel = platformLabel;
        this.tagsEn = tagsEn;
        this.tagsVi = tagsVi;
        this.iconUrl = iconUrl;
        this.versionJsonUrl = versionJsonUrl;
        this.latestVersionCode = latestVersionCode;
        this.latestVersionName = latestVersionName;
        this.apkUrl = apkUrl;
        this.fallbackApkUrl = fallbackApkUrl;
        this.fileSize = fileSize;
        this.releaseDate = releaseDate;
        this.changelog = changelog;
        this.minSdkVersion = minSdkVersion;
        this.minOsLabel = minOsLabel;
        this.installedVersionCode = installedVersionCode;
        this.installedVersionName = installedVersionName;
        this.archiveFileName = archiveFileName;
        this.sha256 = sha256;
    }

    @NonNull
    public InstallStatus updateStatus() {
        // The null check comes first so that the comparison below never unboxes a null Long.
        if (installedVersionCode == null) return InstallStatus.NOT_INSTALLED;
        // Example: latest 12 and installed 10 gives UPDATE_AVAILABLE, while installed 12 or 15
        // gives UP_TO_DATE, so a newer local build never reports an update.
        if (latestVersionCode > installedVersionCode) return InstallStatus.UPDATE_AVAILABLE;
        return InstallStatus.UP_TO_DATE;
    }

    /** App có nền tảng "archive". */
    public boolean hasArchive() {
        // Matches by substring and stops at the first hit, so a value such as x-archive also
        // counts. An empty list returns false.
        for (String platform : platforms) if (platform.contains("archive")) return true;
        return false;
    }

    /**
     * Compares fields in declaration order with null-safe equality and returns false at the first
     * mismatch. The lists are compared element by element.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StoreApp)) {
            return false;
        }
        StoreApp other = (StoreApp) o;
        if (!Intrinsics.areEqual(appId, other.appId)) {
            return false;
        }
        if (!Intrinsics.areEqual(name, other.name)) {
            return false;
        }
        if (!Intrinsics.areEqual(packageName, other.packageName)) {
            return false;
        }
        if (!Intrinsics.areEqual(categoryEn, other.categoryEn)) {
            return false;
        }
        if (!Intrinsics.areEqual(categoryVi, other.categoryVi)) {
            return false;
        }
        if (!Intrinsics.areEqual(descriptionEn, other.descriptionEn)) {
            return false;
        }
        if (!Intrinsics.areEqual(descriptionVi, other.descriptionVi)) {
            return false;
        }
        if (!Intrinsics.areEqual(platforms, other.platforms)) {
            return false;
        }
        if (!Intrinsics.areEqual(platformLabel, other.platformLabel)) {
            return false;
        }
        if (!Intrinsics.areEqual(tagsEn, other.tagsEn)) {
            return false;
        }
        if (!Intrinsics.areEqual(tagsVi, other.tagsVi)) {
            return false;
        }
        if (!Intrinsics.areEqual(iconUrl, other.iconUrl)) {
            return false;
        }
        if (!Intrinsics.areEqual(versionJsonUrl, other.versionJsonUrl)) {
            return false;
        }
        // Primitive fields are compared with != because they cannot be null.
        if (latestVersionCode != other.latestVersionCode) {
            return false;
        }
        if (!Intrinsics.areEqual(latestVersionName, other.latestVersionName)) {
            return false;
        }
        if (!Intrinsics.areEqual(apkUrl, other.apkUrl)) {
            return false;
        }
        if (!Intrinsics.areEqual(fallbackApkUrl, other.fallbackApkUrl)) {
            return false;
        }
        if (!Intrinsics.areEqual(fileSize, other.fileSize)) {
            return false;
        }
        if (!Intrinsics.areEqual(releaseDate, other.releaseDate)) {
            return false;
        }
        if (!Intrinsics.areEqual(changelog, other.changelog)) {
            return false;
        }
        if (minSdkVersion != other.minSdkVersion) {
            return false;
        }
        if (!Intrinsics.areEqual(minOsLabel, other.minOsLabel)) {
            return false;
        }
        // installedVersionCode takes part in equality, so the same app compares unequal before and
        // after it is installed.
        if (!Intrinsics.areEqual(installedVersionCode, other.installedVersionCode)) {
            return false;
        }
        if (!Intrinsics.areEqual(installedVersionName, other.installedVersionName)) {
            return false;
        }
        if (!Intrinsics.areEqual(archiveFileName, other.archiveFileName)) {
            return false;
        }
        if (!Intrinsics.areEqual(sha256, other.sha256)) {
            return false;
        }
        return true;
    }

    /**
     * Folds each field as (field hash + running result) * 31, in the same order as equals, so
     * equal objects get equal hashes; int overflow simply wraps.
     */
    @Override
    public final int hashCode() {
        int result = appId.hashCode() * 31;
        result = (name.hashCode() + result) * 31;
        result = (packageName.hashCode() + result) * 31;
        result = (categoryEn.hashCode() + result) * 31;
        result = (categoryVi.hashCode() + result) * 31;
        result = (descriptionEn.hashCode() + result) * 31;
        result = (descriptionVi.hashCode() + result) * 31;
        result = (platforms.hashCode() + result) * 31;
        result = (platformLabel.hashCode() + result) * 31;
        result = (tagsEn.hashCode() + result) * 31;
        result = (tagsVi.hashCode() + result) * 31;
        result = (iconUrl.hashCode() + result) * 31;
        result = (versionJsonUrl.hashCode() + result) * 31;
        result = (Integer.hashCode(latestVersionCode) + result) * 31;
        result = (latestVersionName.hashCode() + result) * 31;
        result = (apkUrl.hashCode() + result) * 31;
        result = (fallbackApkUrl.hashCode() + result) * 31;
        result = (fileSize.hashCode() + result) * 31;
        result = (releaseDate.hashCode() + result) * 31;
        result = (changelog.hashCode() + result) * 31;
        result = (Integer.hashCode(minSdkVersion) + result) * 31;
        result = (minOsLabel.hashCode() + result) * 31;
        Long installedVersionCode = this.installedVersionCode;
        // Nullable fields contribute 0 when null.
        result = (result + (installedVersionCode == null ? 0 : installedVersionCode.hashCode())) * 31;
        String installedVersionName = this.installedVersionName;
        result = (result + (installedVersionName == null ? 0 : installedVersionName.hashCode())) * 31;
        String archiveFileName = this.archiveFileName;
        result = (result + (archiveFileName != null ? archiveFileName.hashCode() : 0)) * 31;
        // sha256 is added last, without a final multiply.
        return sha256.hashCode() + result;
    }

    /**
     * Prints every field; the first label is id rather than appId.
     */
    @Override
    public final String toString() {
        return "StoreApp(id=" + appId + ", name=" + name + ", packageName=" + packageName + ", categoryEn=" + categoryEn
                + ", categoryVi=" + categoryVi + ", descriptionEn=" + descriptionEn + ", descriptionVi=" + descriptionVi
                + ", platforms=" + platforms + ", platformLabel=" + platformLabel + ", tagsEn=" + tagsEn
                + ", tagsVi=" + tagsVi + ", iconUrl=" + iconUrl + ", versionJsonUrl=" + versionJsonUrl
                + ", latestVersionCode=" + latestVersionCode + ", latestVersionName=" + latestVersionName
                + ", apkUrl=" + apkUrl + ", fallbackApkUrl=" + fallbackApkUrl + ", fileSize=" + fileSize
                + ", releaseDate=" + releaseDate + ", changelog=" + changelog + ", minSdkVersion=" + minSdkVersion
                + ", minOsLabel=" + minOsLabel + ", installedVersionCode=" + installedVersionCode
                + ", installedVersionName=" + installedVersionName + ", archiveFileName=" + archiveFileName
                + ", sha256=" + sha256 + ")";
    }
}
