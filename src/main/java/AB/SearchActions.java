/*
 * Holds the search screen's five callbacks as callbacks[0] to callbacks[4], in argument order.
 */
package AB;

public final class SearchActions extends ScreenActions {

    public SearchActions(Object a1, Object a2, Object a3, Object a4, Object a5) {
        super(a1, a2, a3, a4, a5);
    }
}
