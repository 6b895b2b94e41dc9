/*
 * Stateless marker value shared through its single static INSTANCE field.
 */
package app.store;

public final class Loading {
    public static final Loading INSTANCE = new Loading();
}
