/*
 * Exposes read-only state whose first value is a LibraryState with EmptyLists.EMPTY as both lists.
 */
package AB;

public final class LibraryViewModel {
    public final ReadOnlyState state = new ReadOnlyState(new StateStore(new LibraryState(EmptyLists.EMPTY, EmptyLists.EMPTY)));
}
