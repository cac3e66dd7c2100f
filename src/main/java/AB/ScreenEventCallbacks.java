/*
 * One-argument callback that carries an index and a screen state; invoke answers Unit for any
 * value without reading either.
 */
package AB;

import kotlin.Unit;

/** Index-only callback: no line shows what it does, so it holds what it was given and does nothing. */
public final class ScreenEventCallbacks implements ValueCallback {
    public final int index;
    public final Object screenState;

    public ScreenEventCallbacks(int index, Object screenState) {
        this.index = index;
        this.screenState = screenState;
    }

    @Override
    public Object invoke(Object value) {
        return Unit.INSTANCE;
    }
}
