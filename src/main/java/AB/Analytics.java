package AB;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class Analytics implements AnalyticsInstance {
    public static final AnalyticsInstance INSTANCE = new Analytics();

    private Analytics() {
    }

    public static void logEvent(Context context, String name, Bundle params) {
        AnalyticsClient client = FirebaseAnalytics.getInstance(context).a;
        client.execute(new AnalyticsEventTask(client, null, name, params, false, 0));
    }
}
