/*
 * Declares no members and exists only as a type.
 */
package AB;

public final class TransferCoordinator {
}
