/*
 * Single shared instance that marks a successful result and carries no data.
 */
package app.store;

public final class Success {
    public static final Success instance = new Success();
}
