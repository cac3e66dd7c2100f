/*
 * Holds no state or methods and, being final, cannot be subclassed.
 */
package AB;

public final class ThemeViewModel {
}
