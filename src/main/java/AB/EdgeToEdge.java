/*
 * Sets system bar colours for an edge-to-edge layout. It reads night mode from the activity's
 * configuration, turns off decor fitting through WindowUtils, then gives each bar the matching
 * scrim from its BarStyle.
 */
package AB;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.Window;

public final class EdgeToEdge {
    /** The default navigation bar scrims, in light and in dark mode. */
    public static final int DEFAULT_LIGHT_SCRIM = 0xE6FFFFFF;
    public static final int DEFAULT_DARK_SCRIM = 0x801B1B1B;

    private EdgeToEdge() {
    }

    /** Lets the content draw behind the system bars, which take the scrim of the current mode. */
    public static void enable(Activity activity, BarStyle statusBar, BarStyle navigationBar) {
        // Only UI_MODE_NIGHT_YES counts as dark, so an undefined or off night mode gets the light
        // scrims. The mode is read once per call, so the colours stay until enable runs again.
        boolean dark = (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
        Window window = activity.getWindow();
        WindowUtils.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(dark ? statusBar.darkScrim : statusBar.lightScrim);
        window.setNavigationBarColor(dark ? navigationBar.darkScrim : navigationBar.lightScrim);
    }
}
