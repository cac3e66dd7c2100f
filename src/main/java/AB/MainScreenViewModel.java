/*
 * A view model type with no state or behaviour of its own.
 */
package AB;

public final class MainScreenViewModel {
}
