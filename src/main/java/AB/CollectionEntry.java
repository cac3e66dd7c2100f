/*
 * Pairs a collection type with a raw list of items, stored exactly as passed.
 */
package AB;

import java.util.List;

public final class CollectionEntry {
    public final CollectionType type;
    public final List items;

    public CollectionEntry(CollectionType type, List items) {
        this.type = type;
        this.items = items;
    }
}
