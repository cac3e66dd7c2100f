/*
 * Chooses which runtime permissions to request for video access, based on the API level.
 */
package AB;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class MediaPermissions {

    private MediaPermissions() {
    }

    /** The permissions that give access to videos on this release. */
    public static List<String> forSdk(int sdk) {
        // From API 34, both the full video permission and the user-selected partial permission are
        // requested. For example, sdk 34 returns two entries and sdk 33 returns one.
        if (sdk >= 34) {
            return Arrays.asList("android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_VISUAL_USER_SELECTED");
        }
        if (sdk >= 33) {
            return Collections.singletonList("android.permission.READ_MEDIA_VIDEO");
        }
        // Below API 33, video access comes from the broad storage read permission. Every returned
        // list is fixed-size.
        return Collections.singletonList("android.permission.READ_EXTERNAL_STORAGE");
    }
}
