/*
 * The single entry point for permission checks, delegating to ContextCompat.
 */
package AB;

import android.content.Context;

import androidx.core.content.ContextCompat;

public final class PermissionChecks {

    private PermissionChecks() {
    }

    /** 0 when the permission is granted. */
    public static int check(Context context, String permission) {
        // Any other answer, such as PERMISSION_DENIED (-1), means the permission is not held.
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
