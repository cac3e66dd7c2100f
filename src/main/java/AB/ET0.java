package AB;

/** The recovery screen's back-press callback: it takes Back; no line shows more. */
public final class ET0 extends BackPressedCallback {

    public ET0(boolean enabled) {
        super(enabled);
    }

    @Override
    public void handleOnBackPressed() {
    }
}
