/*
 * Forwards focus changes to a FocusRefresher, so a card's style is recomputed whenever one of its
 * views gains or loses focus.
 */
package app.store;

import android.view.View;

public final class FocusStyleListener implements View.OnFocusChangeListener {
    public final int index;
    public final h3.a_2 focusStyleUpdater;

    public FocusStyleListener(FocusRefresher focusRefresher, int index) {
        this.index = index;
        this.focusStyleUpdater = focusRefresher;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        int i = this.index;
        h3.a_2 producer = this.focusStyleUpdater;
        // Both branches do the same thing and ignore hasFocus, because the refresher reads the
        // current focus of the card views itself.
        switch (i) {
            case 0:
                z2.f_2.B(producer, "$updateFocusStyle");
                producer.invoke();
                return;
            default:
                z2.f_2.B(producer, "$updateFocusStyle");
                producer.invoke();
                return;
        }
    }
}
