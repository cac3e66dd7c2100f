/*
 * An unchecked exception, so throwing sites need not declare it, always carrying one fixed
 * message.
 */
package AB;

/** Thrown where a when over a closed set of types or constants meets a value outside it. */
public final class UnexpectedBranchException extends RuntimeException {

    public UnexpectedBranchException(boolean unused) {
        super("An operation is not implemented.");
    }
}
