/*
 * Holds a failure reason string. Equality and hashing depend only on that reason, so two instances
 * with the same text compare equal.
 */
package app.store;

import kotlin.jvm.internal.Intrinsics;

public final class FailedState {
    public final String reason;

    public FailedState(String reason) {
        this.reason = reason;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FailedState)) return false;
        FailedState that = (FailedState) o;

        return Intrinsics.areEqual(this.reason, that.reason);
    }

    @Override
    public final int hashCode() {
        return this.reason.hashCode();
    }

    @Override
    public final String toString() {
        // Renders as Failed(reason=timeout) for the reason "timeout".
        return "Failed(reason=" + this.reason + ')';
    }
}
