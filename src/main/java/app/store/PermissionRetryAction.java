/*
 * Retry actions run after the storage permission is granted (MainActivity.requestStoragePermission).
 * Code 2, the first-launch request: creates the download folders now that they can be written.
 * Code 3: presses the self-update button (the target) again, so the download starts.
 */
package app.store;

import android.content.Context;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PermissionRetryAction extends Lambda implements Function0 {

    public final int code;

    public final Object target;

    public PermissionRetryAction(int code, Object target) {
        super(0);
        this.code = code;
        this.target = target;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.code) {
            case 2:
                ApkStorage.ensureDirectories((Context) this.target);
                break;
            default:
                ((View) this.target).performClick();
                break;
        }
        return Unit.INSTANCE;
    }
}
