package AB;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.Window;

public final class EdgeToEdge {

    private EdgeToEdge() {
    }

    /** Lets the content draw behind the system bars, which take the scrim of the current mode. */
    public static void enable(Activity activity, BarStyle statusBar, BarStyle navigationBar) {
        boolean dark = (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
        Window window = activity.getWindow();
        WindowUtils.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(dark ? statusBar.darkScrim : statusBar.lightScrim);
        window.setNavigationBarColor(dark ? navigationBar.darkScrim : navigationBar.lightScrim);
    }
}
