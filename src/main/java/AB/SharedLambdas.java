/*
 * One-argument callback that carries only an index; invoke answers Unit for any value.
 */
package AB;

import kotlin.Unit;

/** Index-only callback: no line shows what it does, so it holds what it was given and does nothing. */
public final class SharedLambdas implements ValueCallback {
    public final int index;

    public SharedLambdas(int index) {
        this.index = index;
    }

    @Override
    public Object invoke(Object value) {
        return Unit.INSTANCE;
    }
}
