/*
 * Result that carries the APK file whose install still waits on a permission, compared by that
 * file alone.
 */
package app.store;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

/**
 * Result for an APK file whose install still needs a permission.
 */
public final class NeedsPermission {
    public final File apkFile;

    public NeedsPermission(File apkFile) {
        // The file is checked by Intrinsics.checkNotNullParameter under the name apkFile before it is stored.
        Intrinsics.checkNotNullParameter(apkFile, "apkFile");
        this.apkFile = apkFile;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof NeedsPermission)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.apkFile, ((NeedsPermission) other).apkFile)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // equals and hashCode both use apkFile alone, so two results for the same file act as the
        // same map key.
        return this.apkFile.hashCode();
    }

    public final String toString() {
        return "NeedsPermission(apkFile=" + this.apkFile + ")";
    }
}
