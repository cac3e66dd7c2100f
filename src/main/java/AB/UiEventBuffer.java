/*
 * Keeps the capacity given at construction as an immutable public field.
 */
package AB;

/** Index-only: no line reads the buffer, so it holds the capacity it was given. */
public final class UiEventBuffer {
    public final int capacity;

    public UiEventBuffer(int capacity) {
        this.capacity = capacity;
    }
}
