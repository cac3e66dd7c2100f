/*
 * Declares an empty final class with no members of its own.
 */
package AB;

public final class FeedViewModel {
}
