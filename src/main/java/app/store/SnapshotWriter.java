/*
 * One callable serving two jobs picked by kind, with target and payload meaning different things
 * for each. For kind 0, target is a lock, payload an AtomicFile and the argument the body text to
 * save. For any other kind, target is a q3.c_2 and payload a Runnable, which is passed to
 * removeCallbacks on target.e.
 */
package app.store;

import android.util.AtomicFile;

import java.io.FileOutputStream;

/**
 * Kind 0 writes a body string to an AtomicFile while holding the given lock;
 * any other kind removes a pending callback from a handler.
 */
public final class SnapshotWriter extends i3.i_2 implements h3.l_2 {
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
    public final Object e(Object obj) {
        try {
            switch (this.kind) {
                case 0:
                    String body = (String) obj;
                    z2.f_2.B(body, "body");
                    Object lock = this.target;
                    z2.f_2.A(lock, "$lock");
                    AtomicFile atomicFile = (AtomicFile) this.payload;
                    // Writers that share this lock never overlap their startWrite and finishWrite
                    // calls on the file.
                    synchronized (lock) {
                        FileOutputStream stream = atomicFile.startWrite();
                        try {
                            byte[] bytes = body.getBytes(o3.a_2.a);
                            z2.f_2.A(bytes, "getBytes(...)");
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
                    return w2.h_2.a;
                default:
                    ((q3.c_2) this.target).e.removeCallbacks((Runnable) this.payload);
                    return w2.h_2.a;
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
