/*
 * A static volatile slot, so a client stored by one thread is visible to others.
 */
package AB;

/** The in-app update client, when one is installed; until then update checks read the configuration. */
public final class UpdateClientHolder {
    public static volatile UpdateClient client;

    private UpdateClientHolder() {
    }
}
