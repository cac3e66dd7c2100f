/*
 * Extracts a navigation route, either from a notification intent or from a push message's data
 * map.
 */
package AB;

import android.content.Intent;

import java.util.Map;

public final class PushRoutes {
    private PushRoutes() {
    }

    /** The route a push notification's intent carries in its fcmRoute extra, or null. */
    public static String routeFrom(Intent intent) {
        // A null extra, or one that StringChecks.isBlank accepts, gives null. Otherwise
        // surrounding whitespace is trimmed, so "  home " becomes "home".
        String route = intent.getStringExtra("fcmRoute");
        return route == null || StringChecks.isBlank(route) ? null : route.trim();
    }

    /** The route a push message's data carries under "route", or null. */
    public static String resolveRoute(Map<String, String> data) {
        // Unlike routeFrom, the value is neither trimmed nor checked for blanks. A missing key
        // gives null.
        return data.get("route");
    }
}
