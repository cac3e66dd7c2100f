/*
 * Immutable holder of My List's items. The list is kept by reference, exactly as given.
 */
package AB;

import java.util.List;

public final class MyListState {
    public final List items;

    public MyListState(List items) {
        this.items = items;
    }
}
