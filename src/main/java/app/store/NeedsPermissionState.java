/*
 * Holds the APK file that is waiting on an install permission. Equality and hashing depend only on
 * that File, so two states for the same path compare equal.
 */
package app.store;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public final class NeedsPermissionState {
    public final File apkFile;

    public NeedsPermissionState(File apkFile) {
        this.apkFile = apkFile;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NeedsPermissionState)) return false;
        NeedsPermissionState that = (NeedsPermissionState) o;

        return Intrinsics.areEqual(this.apkFile, that.apkFile);
    }

    @Override
    public final int hashCode() {
        return this.apkFile.hashCode();
    }

    @Override
    public final String toString() {
        // Renders as NeedsPermission(apkFile=...), with the File's path text inside.
        return "NeedsPermission(apkFile=" + this.apkFile + ')';
    }
}
