/*
 * A no-argument callback that holds a MediaPermissionState snapshot and an index. The snapshot
 * never changes, so later state updates do not reach it.
 */
package AB;

import kotlin.Unit;

/** Index-only callback: no line shows what it does, so it holds what it was given and does nothing. */
public final class PermissionStateCallbacks implements Callback {
    public final MediaPermissionState permissionState;
    public final int index;

    public PermissionStateCallbacks(MediaPermissionState permissionState, int index) {
        this.permissionState = permissionState;
        this.index = index;
    }

    /**
     * Always answers Unit.INSTANCE.
     */
    @Override
    public Object invoke() {
        return Unit.INSTANCE;
    }
}
