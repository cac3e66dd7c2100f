/*
 * Holds three settings-screen callbacks by position in callbacks.
 */
package AB;

public final class SettingsActions extends ScreenActions {

    public SettingsActions(Object a1, Object a2, Object a3) {
        super(a1, a2, a3);
    }
}
