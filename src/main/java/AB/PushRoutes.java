package AB;

import android.content.Intent;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class PushRoutes {
    /** Read by the push service and left unused: no line shows what it lists. */
    public static final List<String> routes = Collections.emptyList();

    private PushRoutes() {
    }

    /** The route a push notification's intent carries in its fcmRoute extra, or null. */
    public static String routeFrom(Intent intent) {
        String route = intent.getStringExtra("fcmRoute");
        return route == null || StringChecks.isBlank(route) ? null : route.trim();
    }

    /** The route a push message's data carries under "route", or null. */
    public static String resolveRoute(Map<String, String> data) {
        return data.get("route");
    }
}
