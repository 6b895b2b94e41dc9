/*
 * Immutable pairing of a JSON body string with the CacheSource it came from, with value equality
 * over both fields.
 */
package app.store;

import kotlin.jvm.internal.Intrinsics;

/**
 * A JSON body together with the source it came from.
 */
public final class JsonSnapshot {
    public final String body;
    public final CacheSource source;

    public JsonSnapshot(String body, CacheSource source) {
        // body may be null, and equals, hashCode and toString all allow that; source must be
        // non-null, because hashCode calls it.
        this.body = body;
        this.source = source;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof JsonSnapshot)) {
            return false;
        }
        JsonSnapshot other = (JsonSnapshot) obj;
        String otherBody = other.body;
        if (!Intrinsics.areEqual(this.body, otherBody)) {
            return false;
        }
        if (this.source != other.source) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        String body = this.body;
        // For example, a null body with source s gives s.hashCode() + 0.
        return this.source.hashCode() + ((body == null ? 0 : body.hashCode()) * 31);
    }

    public final String toString() {
        return "JsonSnapshot(body=" + this.body + ", source=" + this.source + ")";
    }
}
