/*
 * No-argument callback that carries a dialog state and an index; invoke answers Unit. Unlike its
 * siblings, it takes the state before the index.
 */
package AB;

import kotlin.Unit;

/** Index-only callback: no line shows what it does, so it holds what it was given and does nothing. */
public final class TransferDialogCallbacks implements Callback {
    public final TransferDialogState dialogState;
    public final int index;

    public TransferDialogCallbacks(TransferDialogState dialogState, int index) {
        this.dialogState = dialogState;
        this.index = index;
    }

    @Override
    public Object invoke() {
        return Unit.INSTANCE;
    }
}
