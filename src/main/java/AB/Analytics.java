/*
 * A static-only helper: logEvent passes the event name and parameters to the Firebase Analytics
 * instance for the given context, and the private constructor blocks instances.
 */
package AB;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class Analytics {

    private Analytics() {
    }

    public static void logEvent(Context context, String name, Bundle params) {
        FirebaseAnalytics.getInstance(context).logEvent(name, params);
    }
}
