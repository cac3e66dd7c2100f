/*
 * A type with no fields or methods.
 */
package AB;

public final class TransferDialogState {
}
