/*
 * Declares an empty final class with no state or methods.
 */
package AB;

public final class ImageAdViewCompanion {
}
