package AB;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import kotlin.Unit;

/** The recovery screen: a plain view saying whether a recovery action came. */
public final class FT0 implements ValueCallback {
    public final OfficialRecoveryAction action;
    public final Activity activity;
    public final int index;

    public FT0(OfficialRecoveryAction action, Activity activity, int index) {
        this.action = action;
        this.activity = activity;
        this.index = index;
    }

    @Override
    public Object invoke(Object root) {
        TextView view = new TextView(activity);
        view.setText(action != null ? "Recovery: action received" : "Recovery: no action");
        ((ViewGroup) root).addView(view);
        return Unit.INSTANCE;
    }
}
