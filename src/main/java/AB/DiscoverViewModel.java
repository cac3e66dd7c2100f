/*
 * A final class that declares no state and no behaviour.
 */
package AB;

public final class DiscoverViewModel {
}
