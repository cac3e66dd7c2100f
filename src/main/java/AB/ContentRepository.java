/*
 * Each instance builds its own fresh catalog and its own preferences.
 */
package AB;

public final class ContentRepository {
    public final CollectionCatalog collections = new CollectionCatalog();
    public final ContentPreferences preferences = new ContentPreferences();
}
