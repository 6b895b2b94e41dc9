/*
 * Result value that carries the text of a failure reason, with value equality on that reason.
 */
package app.store;

import kotlin.jvm.internal.Intrinsics;

public final class Failed {
    public final String reason;

    public Failed(String reason) {
        this.reason = reason;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Failed)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.reason, ((Failed) other).reason)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // reason must be non-null here, because hashCode calls it directly.
        return this.reason.hashCode();
    }

    public final String toString() {
        return "Failed(reason=" + this.reason + ")";
    }
}
