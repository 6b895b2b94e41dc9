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

    public NeedsPermission(File file) {
        // The file is checked by z2.f_2.B under the name apkFile before it is stored.
        Intrinsics.checkNotNullParameter(file, "apkFile");
        this.apkFile = file;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NeedsPermission)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.apkFile, ((NeedsPermission) obj).apkFile)) {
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
