/*
 * Gives an activity a new empty FrameLayout as its whole content view and then runs the body on
 * it. Each call replaces the earlier view, and like setContentView it belongs on the UI thread.
 */
package AB;

import android.app.Activity;
import android.widget.FrameLayout;

public final class ContentSetter {

    private ContentSetter() {
    }

    /** Sets a plain FrameLayout as the activity's content view and runs the body on it. */
    public static void setContent(Activity activity, ComposableBody body) {
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        body.invoke(root);
    }
}
