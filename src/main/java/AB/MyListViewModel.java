/*
 * Exposes read-only state whose first value is a MyListState over EmptyLists.EMPTY.
 */
package AB;

public final class MyListViewModel {
    public final ReadOnlyState state = new ReadOnlyState(new StateStore(new MyListState(EmptyLists.EMPTY)));
}
