/*
 * Builds the theme list once, when the class loads, from AppTheme.values() in declaration order.
 */
package app.store;

public abstract class ThemeRegistry {
    public static final c3.b_2 themes;

    static {
        AppTheme[] values = AppTheme.values();
        themes = z2.f_2.d0(values);
    }
}
