/*
 * Turns a requested route into the one to open, treating a blank route as none.
 */
package AB;

public final class StartRoutes {

    private StartRoutes() {
    }

    /** The route a starting activity opens: the requested one, or null (the splash) when none is given. */
    public static String resolveInitial(String requested, boolean restored, boolean fromPush) {
        // For example, " home " gives "home" and "   " gives null.
        return requested == null || StringChecks.isBlank(requested) ? null : requested.trim();
    }

    /** The route a running activity moves to, or null: a blank route or the splash moves nowhere. */
    public static String resolveNew(String requested, boolean fromPush) {
        String route = resolveInitial(requested, false, fromPush);
        // The check happens after trimming, so " splash " also moves nowhere.
        return "splash".equals(route) ? null : route;
    }
}
