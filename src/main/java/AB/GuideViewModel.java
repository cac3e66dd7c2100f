/*
 * A final class with no fields, methods or declared constructor.
 */
package AB;

public final class GuideViewModel {
}
