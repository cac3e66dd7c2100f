/*
 * Holds no state or methods; only its implicit public constructor exists, and final blocks
 * subclasses.
 */
package AB;

public final class TabsViewModel {
}
