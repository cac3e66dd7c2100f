/*
 * A bare type with no state or behavior of its own.
 */
package AB;

public final class SearchViewModel {
}
