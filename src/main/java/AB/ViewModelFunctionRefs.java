/*
 * A callable reference that passes its receiver to the superclass constructor; the one-argument
 * constructor uses index 0, and invoke always returns Unit.
 */
package AB;

import kotlin.Unit;

/** Index-only reference to a member of its receiver: no line names the member, so it holds its receiver and does nothing. */
public final class ViewModelFunctionRefs extends CallableReference implements Callback {
    public final int index;

    public ViewModelFunctionRefs(Object receiver) {
        this(receiver, 0);
    }

    public ViewModelFunctionRefs(Object receiver, int index) {
        super(receiver);
        this.index = index;
    }

    @Override
    public Object invoke() {
        return Unit.INSTANCE;
    }
}
