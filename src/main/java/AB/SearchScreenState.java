/*
 * Declares no fields or methods, so it serves only as a type.
 */
package AB;

public final class SearchScreenState {
}
