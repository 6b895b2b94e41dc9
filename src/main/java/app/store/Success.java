/*
 * Single shared instance that marks a successful result and carries no data.
 */
package app.store;

public final class Success extends z2.f_2 {
    public static final Success instance = new Success();
}
