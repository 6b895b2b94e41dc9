/*
 * An InstallState with no data, shared through INSTANCE.
 */
package app.store;

public final class IdleState extends InstallState {
    public static final IdleState INSTANCE = new IdleState();
}
