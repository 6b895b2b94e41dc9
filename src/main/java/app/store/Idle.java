/*
 * A stateless InstallState subclass shared through its static INSTANCE.
 */
package app.store;

public final class Idle extends InstallState {
    public static final Idle INSTANCE = new Idle();
}
