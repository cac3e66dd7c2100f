/*
 * An immutable value: all four fields are final and set once by the constructor, which checks none
 * of them.
 */
package AB;

/** A system bar's look: the scrim colors in light and dark mode. */
public final class BarStyle {
    public final int lightScrim;
    public final int darkScrim;
    public final int mode;
    public final BarStyles style;

    public BarStyle(int lightScrim, int darkScrim, int mode, BarStyles style) {
        this.lightScrim = lightScrim;
        this.darkScrim = darkScrim;
        this.mode = mode;
        this.style = style;
    }
}
