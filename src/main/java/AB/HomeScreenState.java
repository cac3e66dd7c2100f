/*
 * Declares a final class that holds no state at all.
 */
package AB;

public final class HomeScreenState {
}
