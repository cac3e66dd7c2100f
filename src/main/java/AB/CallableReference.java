/*
 * An abstract base that keeps the bound receiver in a public final field set once.
 */
package AB;

/** A function reference bound to a receiver. */
public abstract class CallableReference {
    public final Object receiver;

    protected CallableReference(Object receiver) {
        this.receiver = receiver;
    }
}
