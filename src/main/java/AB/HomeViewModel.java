/*
 * A final class with no declared members or behaviour.
 */
package AB;

public final class HomeViewModel {
}
