/*
 * Static shortcuts that pass their arguments straight to the MutableStateValue and
 * CollectionScreenData constructors.
 */
package AB;

import java.util.List;
import java.util.Map;

public final class StateUtils {

    private StateUtils() {
    }

    public static MutableStateValue mutableState(Object value, StatePolicies policy) {
        return new MutableStateValue(value, policy);
    }

    /**
     * selectedItem and item share a type, so swapping them compiles and goes unnoticed.
     */
    public static CollectionScreenData collectionScreen(String itemId, CollectionItem selectedItem, CollectionType selectedCollection,
                                                        List entries, CollectionItem item, Map mappings, CatalogLookup lookup) {
        return new CollectionScreenData(itemId, selectedItem, selectedCollection, entries, item, mappings, lookup);
    }
}
