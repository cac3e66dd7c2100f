/*
 * Subclasses supply handleOnBackPressed; enabled is a public field, so any code may switch it to
 * take or give up Back.
 */
package AB;

/** A back-press callback: while enabled, it takes Back before the activity's default finish. */
public abstract class BackPressedCallback {
    public boolean enabled;

    protected BackPressedCallback(boolean enabled) {
        this.enabled = enabled;
    }

    public abstract void handleOnBackPressed();
}
