/*
 * Keeps callbacks in the order they were added and, on Back, searches them from newest to oldest.
 */
package AB;

import java.util.ArrayList;
import java.util.List;

/** An activity's back-press callbacks: the one added last among the enabled ones takes Back. */
public final class BackPressedDispatcher {
    private final List<BackPressedCallback> callbacks = new ArrayList<>();

    /** Adds callback for owner, the activity whose lifetime this dispatcher shares. */
    public void addCallback(Object owner, BackPressedCallback callback) {
        // Duplicates are kept and nothing is ever removed, so a callback leaves the search only by
        // being disabled.
        callbacks.add(callback);
    }

    /** Hands Back to a callback; false when none is enabled. */
    public boolean onBackPressed() {
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            BackPressedCallback callback = callbacks.get(i);
            // A disabled newer callback is passed over, letting an older enabled one take Back.
            if (callback.enabled) {
                callback.handleOnBackPressed();
                return true;
            }
        }
        return false;
    }
}
