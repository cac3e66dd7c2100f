/*
 * No-argument callback that carries an index and MainActivity; invoke answers Unit, and while the
 * callback is held so is the activity.
 */
package AB;

import com.community.newroom.MainActivity;

import kotlin.Unit;

/** Index-only callback: no line shows what it does, so it holds what it was given and does nothing. */
public final class TransferPermissionCallback implements Callback {
    public final int index;
    public final MainActivity activity;

    public TransferPermissionCallback(int index, MainActivity activity) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        return Unit.INSTANCE;
    }
}
