/*
 * Recomputes a card's focus styling. The card counts as focused while either its root or its
 * action view holds focus, and the theme and size factor are applied through
 * AppViewHolder.applyCardFocus.
 */
package app.store;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class FocusRefresher extends Lambda implements Function0 {
    public final AppViewHolder screen;
    public final AppTheme theme;
    public final float sizeFactor;

    public FocusRefresher(AppViewHolder appViewHolder, AppTheme appTheme, float sizeFactor) {
        super(0);
        this.screen = appViewHolder;
        this.theme = appTheme;
        this.sizeFactor = sizeFactor;
    }

    @Override
    public final Object invoke() {
        AppViewHolder appViewHolder = this.screen;
        // Checking both views keeps the card styled as focused while focus moves from the root to
        // the action view.
        boolean focused = appViewHolder.cardRoot.hasFocus() || appViewHolder.actionView.hasFocus();
        AppViewHolder.applyCardFocus(appViewHolder, this.theme, this.sizeFactor, focused);
        return Unit.INSTANCE;
    }
}
