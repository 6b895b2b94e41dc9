/*
 * InstallState carrying an error message. Two instances are equal when their messages are equal,
 * and hashCode calls the message's own hashCode, so message must not be null.
 */
package app.store;

import kotlin.jvm.internal.Intrinsics;

public final class ErrorState extends InstallState {
    public final String message;

    @Override
    public final String toString() {
        return "Error(message=" + this.message + ")";
    }

    @Override
    public final int hashCode() {
        return this.message.hashCode();
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ErrorState)) {
            return false;
        }
        return Intrinsics.areEqual(this.message, ((ErrorState) other).message);
    }

    public ErrorState(String message) {
        this.message = message;
    }
}
