/*
 * Provides small conversion functions chosen by a mode number. Modes 0, 1, 2 and 4 turn a number's
 * low byte into two lowercase hex digits, and mode 3 percent-encodes a string for use in a URI.
 * The shared static instances are the entry points: invoke dispatches on mode, and toHex does the
 * formatting for the byte modes.
 */
package app.store;

import android.net.Uri;

import java.util.Arrays;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ByteCodec extends Lambda implements Function1 {
    public static final ByteCodec HEX_UNSIGNED_A = new ByteCodec(0);
    public static final ByteCodec HEX_UNSIGNED_B = new ByteCodec(1);
    public static final ByteCodec HEX_UNSIGNED_C = new ByteCodec(2);
    public static final ByteCodec URI_ENCODE = new ByteCodec(3);
    public static final ByteCodec HEX_SIGNED = new ByteCodec(4);
    public final int mode;

    public ByteCodec(int mode) {
        super(1);
        this.mode = mode;
    }

    /**
     * Masking with 255 makes negative bytes unsigned, so -1 becomes 255 and prints as "ff", while
     * 10 prints as "0a". The default branch passes the Byte itself, which Java's %x also renders
     * through two's complement, so -1 still gives "ff".
     */
    public final String toHex(byte value) {
        switch (this.mode) {
            case 0: {
                String hex = String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(value & 255)}, 1));
                Intrinsics.checkNotNullExpressionValue(hex, "format(...)");
                return hex;
            }
            case 1: {
                String hex = String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(value & 255)}, 1));
                Intrinsics.checkNotNullExpressionValue(hex, "format(...)");
                return hex;
            }
            case 2: {
                String hex = String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(value & 255)}, 1));
                Intrinsics.checkNotNullExpressionValue(hex, "format(...)");
                return hex;
            }
            default:
                String hex = String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(value)}, 1));
                Intrinsics.checkNotNullExpressionValue(hex, "format(...)");
                return hex;
        }
    }

    @Override
    public final Object invoke(Object input) {
        switch (this.mode) {
            case 0: {
                // byteValue keeps only the low 8 bits, so an input of 300 becomes 44 and prints as
                // "2c".
                return toHex(((Number) input).byteValue());
            }
            case 1: {
                return toHex(((Number) input).byteValue());
            }
            case 2: {
                return toHex(((Number) input).byteValue());
            }
            // Only mode 3 expects a String, and every other mode casts to Number, so passing the
            // wrong type throws ClassCastException.
            case 3: {
                String text = (String) input;
                Intrinsics.checkNotNullParameter(text, "it");
                String encoded = Uri.encode(text);
                Intrinsics.checkNotNullExpressionValue(encoded, "encode(...)");
                return encoded;
            }
            default:
                return toHex(((Number) input).byteValue());
        }
    }
}
