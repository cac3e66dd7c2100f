/*
 * Builds a Bundle with the version and, when given, the forced flag, and logs it under a name made
 * from the step.
 */
package AB;

import android.content.Context;
import android.os.Bundle;

/** Logs each step of the update funnel (the offer shown, ...) as an analytics event. */
public final class UpdateFunnelReporter {
    private final Context context;

    public UpdateFunnelReporter(Context context) {
        this.context = context;
    }

    /** Logs update_funnel_STEP with the offered version and whether it is forced. */
    public static void report(UpdateFunnelReporter reporter, UpdateFunnelStep step, String version, Boolean forced,
                              Object first, Object second, Object third, Object fourth, int mask) {
        Bundle params = new Bundle();
        params.putString("version", version);
        // A null forced omits the key instead of logging false.
        if (forced != null) {
            params.putBoolean("forced", forced);
        }
        // Locale.ROOT keeps the name independent of the device language: PROMPT becomes
        // update_funnel_prompt.
        Analytics.logEvent(reporter.context, "update_funnel_" + step.name().toLowerCase(java.util.Locale.ROOT), params);
    }
}
