/*
 * Builds the theme list once, when the class loads, from AppTheme.values() in declaration order.
 */
package app.store;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public abstract class ThemeRegistry {
    public static final EnumEntries<AppTheme> themes;

    static {
        AppTheme[] values = AppTheme.values();
        themes = EnumEntriesKt.enumEntries(values);
    }
}
