/*
 * A bound callable reference with an index. Both constructors store the receiver through
 * CallableReference, and the one-argument form uses index 0.
 */
package AB;

import kotlin.Unit;

/** Index-only reference to a member of its receiver: no line names the member, so it holds its receiver and does nothing. */
public final class MethodRefs extends CallableReference implements ValueCallback {
    public final int index;

    public MethodRefs(Object receiver) {
        this(receiver, 0);
    }

    public MethodRefs(Object receiver, int index) {
        super(receiver);
        this.index = index;
    }

    /**
     * Answers Unit.INSTANCE for any value and never reaches the receiver.
     */
    @Override
    public Object invoke(Object value) {
        return Unit.INSTANCE;
    }
}
