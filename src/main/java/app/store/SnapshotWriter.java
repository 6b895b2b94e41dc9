/*
 * One callable serving two jobs picked by kind, with target and payload meaning different things
 * for each. For kind 0, target is a lock, payload an AtomicFile and the argument the body text to
 * save. For any other kind, target is a Handler and payload a Runnable, which is passed to
 * removeCallbacks on target.
 */
package app.store;

import android.util.AtomicFile;

import java.io.FileOutputStream;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.Charsets;

/**
 * Kind 0 writes a body string to an AtomicFile while holding the given lock;
 * any other kind removes a pending callback from a handler.
 */
public final class SnapshotWriter extends Lambda implements Function1 {
    public final int kind;
    public final Object target;
    public final Object payload;

    public SnapshotWriter(Object target, int kind, Object payload) {
        super(1);
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final Object invoke(Object argument) {
        try {
            switch (this.kind) {
                case 0:
                    String body = (String) argument;
                    Intrinsics.checkNotNullParameter(body, "body");
                    Object lock = this.target;
                    Intrinsics.checkNotNullExpressionValue(lock, "$lock");
                    AtomicFile atomicFile = (AtomicFile) this.payload;
                    // Writers that share this lock never overlap their startWrite and finishWrite
                    // calls on the file.
                    synchronized (lock) {
                        FileOutputStream stream = atomicFile.startWrite();
                        try {
                            byte[] bytes = body.getBytes(Charsets.UTF_8);
                            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                            stream.write(bytes);
                            // finishWrite runs only after every byte is written. On failure,
                            // failWrite drops the partial write and the exception is rethrown, so
                            // the earlier file contents stay in place.
                            atomicFile.finishWrite(stream);
                        } catch (Exception e) {
                            atomicFile.failWrite(stream);
                            throw e;
                        }
                    }
                    return Unit.INSTANCE;
                default:
                    ((android.os.Handler) this.target).removeCallbacks((Runnable) this.payload);
                    return Unit.INSTANCE;
            }
        } catch (Throwable thrown) {
            // Passes the failure on with its original type; checked IO exceptions are not wrapped.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
