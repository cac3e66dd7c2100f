/*
 * Stores the screen state and index it was constructed with as public final fields; invoke returns
 * Kotlin's Unit singleton without reading either.
 */
package AB;

import kotlin.Unit;

/** Index-only callback: no line shows what it does, so it holds what it was given and does nothing. */
public final class TransferStateCallbacks implements Callback {
    public final TransferScreenState screenState;
    public final int index;

    public TransferStateCallbacks(TransferScreenState screenState, int index) {
        this.screenState = screenState;
        this.index = index;
    }

    @Override
    public Object invoke() {
        return Unit.INSTANCE;
    }
}
