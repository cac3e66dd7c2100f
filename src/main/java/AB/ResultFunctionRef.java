/*
 * Fills a one-argument result callback slot; invoke answers Unit whatever value arrives, and index
 * is always 0.
 */
package AB;

import kotlin.Unit;

/** Index-only reference to a member of its receiver: no line names the member, so it holds its receiver and does nothing. */
public final class ResultFunctionRef extends CallableReference implements ResultCallback {
    public final int index;

    public ResultFunctionRef(Object receiver) {
        super(receiver);
        this.index = 0;
    }

    @Override
    public Object invoke(Object value) {
        return Unit.INSTANCE;
    }
}
