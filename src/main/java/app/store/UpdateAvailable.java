/*
 * Result variant wrapping the SelfUpdateInfo of an available update, with equality, hashing and
 * text all delegated to that info.
 */
package app.store;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateAvailable extends UpdateCheckResult {
    public final SelfUpdateInfo info;

    public UpdateAvailable(SelfUpdateInfo info) {
        this.info = info;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof UpdateAvailable)) {
            return false;
        }
        UpdateAvailable updateAvailable = (UpdateAvailable) other;
        if (!Intrinsics.areEqual(this.info, updateAvailable.info)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Hashes only the info, matching equals, so results built from equal infos behave as the
        // same key.
        return this.info.hashCode();
    }

    @Override
    public final String toString() {
        return "UpdateAvailable(info=" + this.info + ")";
    }
}
