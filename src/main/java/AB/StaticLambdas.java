/*
 * No-argument callback that carries only an index; every invoke answers Unit.
 */
package AB;

import kotlin.Unit;

/** Index-only callback: no line shows what it does, so it holds what it was given and does nothing. */
public final class StaticLambdas implements Callback {
    public final int index;

    public StaticLambdas(int index) {
        this.index = index;
    }

    @Override
    public Object invoke() {
        return Unit.INSTANCE;
    }
}
