/*
 * One task type dispatched on kind: 0 starts an archive download for the stored app, 1 starts an
 * APK download, and any other kind reads an AtomicFile as text while holding a lock object. first
 * and second hold the arguments each kind expects, in constructor order (first, kind, second).
 * Kinds 0 and 1 return the shared w2.h_2.a value and the file branch returns the text, which is
 * the String that RemoteCacheLoader expects from its cache reader.
 */
package app.store;

import android.util.AtomicFile;

import com.melmetia.appstore.MainActivity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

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
    public SyncTask(Object obj, int i, Object obj2) {
        super(0);
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final Object invoke() {
        try {
            Unit unit = Unit.INSTANCE;
            switch (this.kind) {
                case 0:
                    MainActivity mainActivity = (MainActivity) this.first;
                    StoreApp storeApp = (StoreApp) this.second;
                    int i = MainActivity.DEFAULT_MODE;
                    mainActivity.startArchiveDownload(storeApp);
                    break;
                case 1:
                    MainActivity mainActivity2 = (MainActivity) this.first;
                    StoreApp storeApp2 = (StoreApp) this.second;
                    int i2 = MainActivity.DEFAULT_MODE;
                    mainActivity2.startApkDownload(storeApp2);
                    break;
                default:
                    Object obj = this.first;
                    Intrinsics.checkNotNullExpressionValue(obj, "$lock");
                    AtomicFile atomicFile = (AtomicFile) this.second;
                    // Reads the whole file while holding the shared lock
                    synchronized (obj) {
                        FileInputStream inputStreamOpenRead = atomicFile.openRead();
                        Intrinsics.checkNotNullExpressionValue(inputStreamOpenRead, "openRead(...)");
                        Charset charset = Charsets.UTF_8;
                        InputStreamReader inputStreamReader = new InputStreamReader(inputStreamOpenRead, charset);
                        BufferedReader bufferedReader = (Object) inputStreamReader instanceof BufferedReader ? (BufferedReader) (Object) inputStreamReader : new BufferedReader(inputStreamReader, 8192);
                        String text;
                        try {
                            text = TextStreamsKt.readText(bufferedReader);
                        } catch (Throwable th) {
                            // If the read fails, the reader and the error are handed to z2.f_2.H
                            // before the error propagates; the success path hands H the reader
                            // with null.
                            try {
                                throw th;
                            } finally {
                                CloseableKt.closeFinally(bufferedReader, th);
                            }
                        }
                        CloseableKt.closeFinally(bufferedReader, null);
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
