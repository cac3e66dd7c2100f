/*
 * The choice is set once at construction and cannot change afterward.
 */
package AB;

/** Whether this start shows the splash. */
public final class SplashController {
    public final boolean showSplash;

    public SplashController(boolean showSplash) {
        this.showSplash = showSplash;
    }
}
