/*
 * Forwards focus changes to a FocusRefresher, so a card's style is recomputed whenever one of its
 * views gains or loses focus.
 */
package app.store;

import android.view.View;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class FocusStyleListener implements View.OnFocusChangeListener {
    public final int index;
    public final Function0 focusStyleUpdater;

    public FocusStyleListener(FocusRefresher focusRefresher, int index) {
        this.index = index;
        this.focusStyleUpdater = focusRefresher;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        Function0 updater = this.focusStyleUpdater;
        // Both branches do the same thing and ignore hasFocus, because the refresher reads the
        // current focus of the card views itself.
        switch (this.index) {
            case 0:
                Intrinsics.checkNotNullParameter(updater, "$updateFocusStyle");
                updater.invoke();
                return;
            default:
                Intrinsics.checkNotNullParameter(updater, "$updateFocusStyle");
                updater.invoke();
                return;
        }
    }
}
