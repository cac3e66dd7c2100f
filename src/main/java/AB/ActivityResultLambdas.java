/*
 * Dispatches one activity result by the index fixed at construction; any index besides 0 and 1
 * only returns Unit.
 */
package AB;

import com.community.newroom.MainActivity;

import java.util.Map;

import kotlin.Unit;

/**
 * MainActivity's result callbacks: 0 takes the media permission result, 1 hands the transfer
 * permission result to the transfer view model; 2 (the update client's info listener) is
 * index-only and does nothing.
 */
public final class ActivityResultLambdas implements ValueCallback {
    public final MainActivity activity;
    public final int index;

    public ActivityResultLambdas(MainActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public Object invoke(Object result) {
        if (index == 0) {
            // A request that granted nothing counts as one more unsuccessful request.
            if (!((Map<?, ?>) result).containsValue(Boolean.TRUE)) {
                activity.failedPermissionRequests++;
            }
            // Runs for every result, granted or not, after the counter update.
            activity.refreshMediaAccess();
        } else if (index == 1) {
            activity.getTransferViewModel().onPermissionResult((Map<?, ?>) result);
        }
        return Unit.INSTANCE;
    }
}
