/*
 * A process-wide volatile flag, so a value set on any thread is seen by isBlocked.
 */
package AB;

/** While blocked, no update check starts (e.g. while another update screen is up). */
public final class UpdatePromptGate {
    public static volatile boolean blocked;

    private UpdatePromptGate() {
    }

    public static boolean isBlocked() {
        return blocked;
    }
}
