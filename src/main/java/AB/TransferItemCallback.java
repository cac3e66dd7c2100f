/*
 * Three-argument callback that keeps MainActivity; invoke answers Unit for any values, and holding
 * the callback keeps the activity reachable.
 */
package AB;

import com.community.newroom.MainActivity;

import kotlin.Unit;

/** Index-only callback: no line shows what it does, so it holds what it was given and does nothing. */
public final class TransferItemCallback implements TripleCallback {
    public final MainActivity activity;

    public TransferItemCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object invoke(Object first, Object second, Object third) {
        return Unit.INSTANCE;
    }
}
