/*
 * Chooses between the platform call on API 30 and later and the older system-UI visibility flags.
 */
package AB;

import android.os.Build;
import android.view.View;
import android.view.Window;

public final class WindowUtils {

    private WindowUtils() {
    }

    /** Lets the content draw behind the system bars when decorFitsSystemWindows is false. */
    public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
        if (Build.VERSION.SDK_INT >= 30) {
            window.setDecorFitsSystemWindows(decorFitsSystemWindows);
            return;
        }
        View decorView = window.getDecorView();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        int visibility = decorView.getSystemUiVisibility();
        // Older versions set the three layout flags when content should draw behind the bars and
        // clear them otherwise, keeping all other visibility bits.
        decorView.setSystemUiVisibility(decorFitsSystemWindows ? visibility & ~flags : visibility | flags);
    }
}
