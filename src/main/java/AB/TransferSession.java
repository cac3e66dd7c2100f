/*
 * Keeps a grant flag per permission: updateGrants copies a result map in, and refresh checks the
 * known permissions again.
 */
package AB;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The transfer session's view of the permissions it asked for: each one and whether it is granted. */
public final class TransferSession {
    private final Context context;
    public final Map<String, Boolean> grants = new ConcurrentHashMap<>();

    public TransferSession(Context context) {
        // The application context is kept, so holding the session holds no activity.
        this.context = context.getApplicationContext();
    }

    void updateGrants(Map<?, ?> result) {
        for (Map.Entry<?, ?> entry : result.entrySet()) {
            // Anything but Boolean TRUE, null included, is stored as false; a non-String key
            // throws.
            grants.put((String) entry.getKey(), Boolean.TRUE.equals(entry.getValue()));
        }
    }

    /** Reads the live grants again, as they may have changed in system settings meanwhile. */
    public void refresh() {
        // Only permissions already present are checked again; refresh adds none.
        for (String permission : grants.keySet()) {
            grants.put(permission, PermissionChecks.check(context, permission) == 0);
        }
    }
}
