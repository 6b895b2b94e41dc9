/*
 * Parses a string holding exactly one JSON value and returns it as the org.json object, array or
 * primitive.
 */
package app.store;

import org.json.JSONTokener;

import kotlin.jvm.internal.Intrinsics;

public final class JsonParser {
    public static final JsonParser INSTANCE = new JsonParser();

    public static Object parse(String text) {
        try {
            JSONTokener tokener = new JSONTokener(text);
            Object readValue = tokener.nextValue();
            // nextClean returns 0 only at the end of input, so text such as "{} x" is rejected
            // instead of having its tail ignored.
            if (tokener.nextClean() != 0) {
                throw new IllegalArgumentException("Unexpected content after JSON".toString());
            }
            Intrinsics.checkNotNull(readValue);
            return readValue;
        } catch (Throwable error) {
            // rethrow throws the original Throwable unchanged, so a checked JSONException escapes
            // even though parse declares none, and the call never returns.
            throw rethrow(error);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable error) throws T {
        throw (T) error;
    }
}
