/*
 * Holds a catalog state and an index in public final fields, each set once by the constructor.
 */
package AB;

/** Index-only: no line shows what it looks up, so it holds the catalog state it was given. */
public final class CatalogLookup {
    public final CatalogState catalogState;
    public final int index;

    public CatalogLookup(CatalogState catalogState, int index) {
        this.catalogState = catalogState;
        this.index = index;
    }
}
