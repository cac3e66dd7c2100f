/*
 * One mutable field, null until assigned.
 */
package AB;

public final class TransferScreenState {
    public Object selectedEntry;
}
