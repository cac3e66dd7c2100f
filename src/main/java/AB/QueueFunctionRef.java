/*
 * A two-argument callable reference over its receiver, with an index that is always 0.
 */
package AB;

import kotlin.Unit;

/** Index-only reference to a member of its receiver: no line names the member, so it holds its receiver and does nothing. */
public final class QueueFunctionRef extends CallableReference implements PairCallback {
    public final int index;

    public QueueFunctionRef(Object receiver) {
        super(receiver);
        this.index = 0;
    }

    /**
     * Answers Unit.INSTANCE for any pair of values, null included.
     */
    @Override
    public Object invoke(Object first, Object second) {
        return Unit.INSTANCE;
    }
}
