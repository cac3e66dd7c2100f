/*
 * Forwards its three arguments unchanged to the ScreenActions constructor.
 */
package AB;

public final class DrawerActions extends ScreenActions {

    public DrawerActions(Object a1, Object a2, Object a3) {
        super(a1, a2, a3);
    }
}
