/*
 * Creates a toast but does not show it; the caller must call show().
 */
package AB;

import android.content.Context;
import android.widget.Toast;

public final class Toasts {

    private Toasts() {
    }

    public static Toast make(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
