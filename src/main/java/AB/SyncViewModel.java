/*
 * Holds no state or methods, has only the implicit constructor, and is final.
 */
package AB;

public final class SyncViewModel {
}
