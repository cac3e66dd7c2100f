/*
 * Pairs a permission-request registry with a transfer session built from the given context; each
 * permission result map goes unchanged to the session's updateGrants.
 */
package AB;

import android.content.Context;

import java.util.Map;

public final class TransferViewModel {
    /** The activity that currently asks the user for transfer permissions. */
    public final PermissionRequestRegistry permissionRequests = new PermissionRequestRegistry();
    public final TransferSession session;

    public TransferViewModel(Context context) {
        this.session = new TransferSession(context);
    }

    /** The answer to the transfer permission request: each permission and whether it was granted. */
    public void onPermissionResult(Map<?, ?> result) {
        session.updateGrants(result);
    }
}
