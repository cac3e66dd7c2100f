/*
 * A ValueCallback holding two bound objects and an index; invoke ignores them and its argument and
 * always returns Unit.
 */
package AB;

import kotlin.Unit;

/** Index-only callback: no line shows what it does, so it holds what it was given and does nothing. */
public final class BoundPairCallbacks implements ValueCallback {
    public final Object first;
    public final int index;
    public final Object second;

    public BoundPairCallbacks(Object first, int index, Object second) {
        this.first = first;
        this.index = index;
        this.second = second;
    }

    @Override
    public Object invoke(Object value) {
        return Unit.INSTANCE;
    }
}
