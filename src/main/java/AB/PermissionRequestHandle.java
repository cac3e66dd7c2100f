/*
 * An immutable record of one registration: an id, a callback, and the function that starts the
 * request.
 */
package AB;

import kotlin.jvm.functions.Function1;

public final class PermissionRequestHandle {
    public final long id;
    public final Callback callback;
    /** Asks the registered activity for the permissions it is given. */
    public final Function1<Object, Object> request;

    public PermissionRequestHandle(long id, Callback callback, Function1<Object, Object> request) {
        this.id = id;
        this.callback = callback;
        this.request = request;
    }
}
