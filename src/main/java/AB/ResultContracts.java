/*
 * Builds a permission-request intent and reads its answer back as a map from each permission to
 * whether it was granted.
 */
package AB;

import android.content.Context;
import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.Map;

/** Kind 0 asks for several permissions; its result maps each permission to whether it was granted. */
public final class ResultContracts implements ResultContract {
    public static final String ACTION_REQUEST_PERMISSIONS = "androidx.activity.result.contract.action.REQUEST_PERMISSIONS";
    public static final String EXTRA_PERMISSIONS = "androidx.activity.result.contract.extra.PERMISSIONS";
    public static final String EXTRA_GRANT_RESULTS = "androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS";
    public final int kind;

    public ResultContracts(int kind) {
        this.kind = kind;
    }

    @Override
    public Intent createIntent(Context context, Object input) {
        // input must be a String[]; any other type throws ClassCastException here.
        return new Intent(ACTION_REQUEST_PERMISSIONS).putExtra(EXTRA_PERMISSIONS, (String[]) input);
    }

    @Override
    public Object parseResult(int resultCode, Intent data) {
        // LinkedHashMap keeps the permissions in the order the result lists them.
        Map<String, Boolean> granted = new LinkedHashMap<>();
        // A cancelled or data-less result gives an empty map, never null.
        if (resultCode != android.app.Activity.RESULT_OK || data == null) {
            return granted;
        }
        String[] permissions = data.getStringArrayExtra(EXTRA_PERMISSIONS);
        int[] results = data.getIntArrayExtra(EXTRA_GRANT_RESULTS);
        if (permissions != null && results != null) {
            // The loop stops at the shorter array, so mismatched lengths drop the extras instead
            // of throwing.
            for (int i = 0; i < permissions.length && i < results.length; i++) {
                // 0 is PackageManager.PERMISSION_GRANTED; a denial (-1) maps to false.
                granted.put(permissions[i], results[i] == 0);
            }
        }
        return granted;
    }
}
