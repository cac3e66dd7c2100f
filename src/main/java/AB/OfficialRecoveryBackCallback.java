/*
 * A back handler whose enabled flag is passed to BackPressedCallback at construction.
 */
package AB;

/** The recovery screen's back-press callback: it takes Back; no line shows more. */
public final class OfficialRecoveryBackCallback extends BackPressedCallback {

    public OfficialRecoveryBackCallback(boolean enabled) {
        super(enabled);
    }

    @Override
    public void handleOnBackPressed() {
    }
}
