/*
 * Static helpers: one hands out a BaseActivity's lifecycle scope, the other counts full or partial
 * media access as granted and anything else, null included, as not.
 */
package AB;

import kotlinx.coroutines.CoroutineScope;

public final class AppExtensions {

    private AppExtensions() {
    }

    /** The activity's scope: its coroutines end when the activity is destroyed. */
    public static CoroutineScope scopeOf(BaseActivity activity) {
        return activity.lifecycleScope;
    }

    public static boolean grantsAccess(MediaAccess access) {
        return access == MediaAccess.FullAccess || access == MediaAccess.PartialAccess;
    }
}
