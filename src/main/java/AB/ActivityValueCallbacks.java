/*
 * A ValueCallback that accepts any value, ignores it and its stored activity and index, and always
 * returns Unit, leaving all state untouched.
 */
package AB;

import com.community.newroom.MainActivity;

import kotlin.Unit;

/** Index-only callback: no line shows what it does, so it holds what it was given and does nothing. */
public final class ActivityValueCallbacks implements ValueCallback {
    public final MainActivity activity;
    public final int index;

    public ActivityValueCallbacks(MainActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public Object invoke(Object value) {
        return Unit.INSTANCE;
    }
}
