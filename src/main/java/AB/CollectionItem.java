/*
 * An item known only by its id string, fixed when built.
 */
package AB;

public final class CollectionItem {
    public final String id;

    public CollectionItem(String id) {
        this.id = id;
    }
}
