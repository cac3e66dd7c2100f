/*
 * Keeps the known items in a copy-on-write list and scans it in order for an id. The first match
 * wins, and null means no item had that id.
 */
package AB;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The collection items the repository knows. */
public final class CollectionCatalog {
    public final List<CollectionItem> items = new CopyOnWriteArrayList<>();

    public CollectionItem findById(String id) {
        // The loop walks a snapshot taken when it starts, so items added meanwhile are not seen
        // and no ConcurrentModificationException arises.
        for (CollectionItem item : items) {
            if (item.id.equals(id)) {
                return item;
            }
        }
        return null;
    }
}
