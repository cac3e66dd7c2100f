/*
 * Exposes one read-only state over a store that starts with a new, empty CatalogState.
 */
package AB;

public final class CatalogViewModel {
    public final ReadOnlyState state = new ReadOnlyState(new StateStore(new CatalogState()));
}
