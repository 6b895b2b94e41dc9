/*
 * Recomputes a card's focus styling. The card counts as focused while either its root or its
 * action view holds focus, and the theme and density are applied through
 * AppViewHolder.applyCardFocus.
 */
package app.store;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class FocusRefresher extends Lambda implements Function0 {
    public final AppViewHolder holder;
    public final AppTheme theme;
    public final float density;

    public FocusRefresher(AppViewHolder holder, AppTheme theme, float density) {
        super(0);
        this.holder = holder;
        this.theme = theme;
        this.density = density;
    }

    @Override
    public final Object invoke() {
        AppViewHolder holder = this.holder;
        // Checking both views keeps the card styled as focused while focus moves from the root to
        // the action view.
        boolean focused = holder.cardRoot.hasFocus() || holder.actionView.hasFocus();
        AppViewHolder.applyCardFocus(holder, this.theme, this.density, focused);
        return Unit.INSTANCE;
    }
}
