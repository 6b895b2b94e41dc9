/*
 * Result variant meaning no update is needed, carrying the version string the app treats as
 * current.
 */
package app.store;

import kotlin.jvm.internal.Intrinsics;

public final class UpToDate extends UpdateCheckResult {
    public final String currentVersion;

    public UpToDate() {
        // The version is a fixed constant, so every UpToDate instance equals every other one and
        // they all share one hash code.
        this.currentVersion = "1.6.7";
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof UpToDate)) {
            return false;
        }
        UpToDate upToDate = (UpToDate) other;
        if (!Intrinsics.areEqual(this.currentVersion, upToDate.currentVersion)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.currentVersion.hashCode();
    }

    @Override
    public final String toString() {
        return "UpToDate(currentVersion=" + this.currentVersion + ")";
    }
}
