/*
 * A no-argument callback tied to a MyListState and an index, both fixed at construction.
 */
package AB;

import kotlin.Unit;

/** Index-only callback: no line shows what it does, so it holds what it was given and does nothing. */
public final class MyListCallbacks implements Callback {
    public final MyListState myListState;
    public final int index;

    public MyListCallbacks(MyListState myListState, int index) {
        this.myListState = myListState;
        this.index = index;
    }

    /**
     * Always answers Unit.INSTANCE and leaves myListState as it was.
     */
    @Override
    public Object invoke() {
        return Unit.INSTANCE;
    }
}
