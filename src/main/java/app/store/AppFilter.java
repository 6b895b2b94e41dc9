/*
 * Names the four list filters that click handlers assign before refreshing the UI.
 */
package app.store;

public enum AppFilter {
    ALL,
    UPDATES,
    INSTALLED,
    TV;
}
