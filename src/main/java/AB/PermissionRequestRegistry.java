/*
 * A shared mutable slot for one requester. All three fields are public, and lock is a bare monitor
 * object for synchronized blocks.
 */
package AB;

/** Holds the current permission requester; ids grow with each registration. */
public final class PermissionRequestRegistry {
    public final Object lock = new Object();
    public long counter;
    public PermissionRequestHandle current;
}
