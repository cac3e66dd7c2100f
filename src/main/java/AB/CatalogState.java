/*
 * A final class with no fields or methods of its own.
 */
package AB;

public final class CatalogState {
}
