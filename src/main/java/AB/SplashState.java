/*
 * Two plain mutable flags, both false until set.
 */
package AB;

/** Whether the splash was shown in this process, and whether it is on screen now. */
public final class SplashState {
    public boolean shown;
    public boolean active;
}
