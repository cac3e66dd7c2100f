/*
 * Draws the recovery screen as a single TextView added to the root it is given. The text depends
 * only on whether action is null.
 */
package AB;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import kotlin.Unit;

/** The recovery screen: a plain view saying whether a recovery action came. */
public final class OfficialRecoveryContent implements ValueCallback {
    public final OfficialRecoveryAction action;
    public final Activity activity;
    public final int index;

    public OfficialRecoveryContent(OfficialRecoveryAction action, Activity activity, int index) {
        this.action = action;
        this.activity = activity;
        this.index = index;
    }

    /**
     * root must be a ViewGroup, or the cast throws. Each call adds another TextView, so invoking
     * twice shows two lines.
     */
    @Override
    public Object invoke(Object root) {
        TextView view = new TextView(activity);
        view.setText(action != null ? "Recovery: action received" : "Recovery: no action");
        ((ViewGroup) root).addView(view);
        return Unit.INSTANCE;
    }
}
