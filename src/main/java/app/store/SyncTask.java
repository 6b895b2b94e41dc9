/*
 * One task type dispatched on kind: 0 starts an archive download for the stored app, 1 starts an
 * APK download, and any other kind reads an AtomicFile as text while holding a lock object. first
 * and second hold the arguments each kind expects, in constructor order (first, kind, second).
 * Kinds 0 and 1 return Unit.INSTANCE and the file branch returns the text, which is
 * the String that RemoteCacheLoader expects from its cache reader.
 */
package app.store;

import android.util.AtomicFile;

import com.melmetia.appstore.MainActivity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import kotlin.Unit;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.Charsets;

public final class SyncTask extends Lambda implements Function0 {

    public final int kind;

    public final Object first;

    public final Object second;

    /**
     * Arguments are cast only when invoke runs, so a wrong type shows up there as a
     * ClassCastException, not at construction.
     */
    public SyncTask(Object first, int kind, Object second) {
        super(0);
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        try {
            Unit unit = Unit.INSTANCE;
            switch (this.kind) {
                case 0:
                    ((MainActivity) this.first).startArchiveDownload((StoreApp) this.second);
                    break;
                case 1:
                    ((MainActivity) this.first).startApkDownload((StoreApp) this.second);
                    break;
                default:
                    Object lock = this.first;
                    Intrinsics.checkNotNullExpressionValue(lock, "$lock");
                    AtomicFile atomicFile = (AtomicFile) this.second;
                    // Reads the whole file while holding the shared lock
                    synchronized (lock) {
                        FileInputStream input = atomicFile.openRead();
                        Intrinsics.checkNotNullExpressionValue(input, "openRead(...)");
                        InputStreamReader streamReader = new InputStreamReader(input, Charsets.UTF_8);
                        BufferedReader reader = (Object) streamReader instanceof BufferedReader ? (BufferedReader) (Object) streamReader : new BufferedReader(streamReader, 8192);
                        String text;
                        try {
                            text = TextStreamsKt.readText(reader);
                        } catch (Throwable error) {
                            // If the read fails, the reader and the error are handed to closeFinally
                            // before the error propagates; the success path hands closeFinally the
                            // reader with null.
                            try {
                                throw error;
                            } finally {
                                CloseableKt.closeFinally(reader, error);
                            }
                        }
                        CloseableKt.closeFinally(reader, null);
                        return text;
                    }
            }
            return unit;
        } catch (Throwable undeclared) {
            // Any throwable, including checked ones from the file read, leaves invoke as is,
            // without wrapping or a throws clause.
            throw rethrow(undeclared);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
