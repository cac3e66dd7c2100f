/*
 * An empty final class with no members.
 */
package AB;

public final class QueueScreenState {
}
