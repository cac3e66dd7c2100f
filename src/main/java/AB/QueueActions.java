/*
 * Screen actions for the queue. All six values are passed unchanged, in order, to ScreenActions.
 */
package AB;

public final class QueueActions extends ScreenActions {

    public QueueActions(Object a1, Object a2, Object a3, Object a4, Object a5, Object a6) {
        super(a1, a2, a3, a4, a5, a6);
    }
}
