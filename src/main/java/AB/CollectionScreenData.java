/*
 * An immutable bundle of the seven values the collection screen needs, set once in the
 * constructor. The entries list and mappings map are raw types and are kept as the same references
 * the caller passed, so later changes to them show through here.
 */
package AB;

import java.util.List;
import java.util.Map;

/** What the collection screen shows for one item: the item, the current selection and the collection lists. */
public final class CollectionScreenData {
    public final String itemId;
    public final CollectionItem selectedItem;
    public final CollectionType selectedCollection;
    public final List entries;
    public final CollectionItem item;
    public final Map mappings;
    public final CatalogLookup lookup;

    public CollectionScreenData(String itemId, CollectionItem selectedItem, CollectionType selectedCollection, List entries,
                                CollectionItem item, Map mappings, CatalogLookup lookup) {
        this.itemId = itemId;
        this.selectedItem = selectedItem;
        this.selectedCollection = selectedCollection;
        this.entries = entries;
        this.item = item;
        this.mappings = mappings;
        this.lookup = lookup;
    }
}
