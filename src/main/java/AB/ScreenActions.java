/*
 * Base for holders of screen callbacks; each subclass fixes how many positions the array has.
 */
package AB;

/** The callbacks that a screen builder hands to its screen, kept in constructor order. */
public abstract class ScreenActions {
    public final Object[] callbacks;

    protected ScreenActions(Object... callbacks) {
        this.callbacks = callbacks;
    }
}
