/*
 * The four tabs of the bottom bar. MainActivity filters the list by the ordinal, so the order is
 * fixed: Discover, Installed, Archive, Themes (shown as Settings).
 */
package app.store;

public enum Section {
    DISCOVER,
    INSTALLED,
    ARCHIVE,
    THEMES
}
