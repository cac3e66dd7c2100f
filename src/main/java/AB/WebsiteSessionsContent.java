/*
 * Expects a ViewGroup root; each call creates a new TextView from the activity, sets the session
 * text or a fixed placeholder when null, and appends it.
 */
package AB;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import kotlin.Unit;

/** The website sessions screen: a plain view showing the session it was given, if any. */
public final class WebsiteSessionsContent implements ValueCallback {
    public final Activity activity;
    public final int index;
    public final String session;

    public WebsiteSessionsContent(Activity activity, int index, String session) {
        this.activity = activity;
        this.index = index;
        this.session = session;
    }

    @Override
    public Object invoke(Object root) {
        // A second call on the same root adds a second view rather than updating the first.
        TextView view = new TextView(activity);
        view.setText(session != null ? session : "No website session");
        ((ViewGroup) root).addView(view);
        return Unit.INSTANCE;
    }
}
