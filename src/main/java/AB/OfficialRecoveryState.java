/*
 * A switch shared by the whole process. It is one static AtomicBoolean, so every thread reads and
 * writes the same value.
 */
package AB;

import java.util.concurrent.atomic.AtomicBoolean;

/** Whether the official recovery screen may open. No line sets it, so it stays off. */
public final class OfficialRecoveryState {
    public static final AtomicBoolean enabled = new AtomicBoolean(false);

    private OfficialRecoveryState() {
    }
}
