/*
 * An immutable snapshot of the picker that is replaced as a whole on every change. Code builds the
 * next snapshot with copy, taking each field from either the old snapshot or the new argument.
 * Stores can then swap whole snapshots with compare-and-set instead of editing fields.
 */
package AB;

import java.util.List;

/** The media picker's state: the access level (null until first computed), the loaded items and the selection. */
public final class MediaPermissionState {
    public final MediaAccess access;
    public final List items;
    /**
     * Boxed, so it can be null as well as true or false.
     */
    public final Boolean loading;
    public final Object selected;
    public final Object filter;
    public final Object sort;
    public final Object message;

    public MediaPermissionState(MediaAccess access, List items, Boolean loading, Object selected, Object filter, Object sort, Object message) {
        this.access = access;
        this.items = items;
        this.loading = loading;
        this.selected = selected;
        this.filter = filter;
        this.sort = sort;
        this.message = message;
    }

    /** A copy with the given values; bit i of keep set keeps the old value of field i. */
    public static MediaPermissionState copy(MediaPermissionState old, MediaAccess access, List items, Boolean loading, Object selected,
                                            Object filter, Object sort, Object message, int keep) {
        // The bits follow constructor order: 1 access, 2 items, 4 loading, 8 selected, 16 filter,
        // 32 sort, 64 message. For example, keep 125 is 1+4+8+16+32+64, so everything is kept
        // except items, which takes the new argument. keep 127 gives an equal copy, and keep 0
        // never reads old, so old may be null only then.
        return new MediaPermissionState(
                (keep & 1) != 0 ? old.access : access,
                (keep & 2) != 0 ? old.items : items,
                (keep & 4) != 0 ? old.loading : loading,
                (keep & 8) != 0 ? old.selected : selected,
                (keep & 16) != 0 ? old.filter : filter,
                (keep & 32) != 0 ? old.sort : sort,
                (keep & 64) != 0 ? old.message : message);
    }
}
