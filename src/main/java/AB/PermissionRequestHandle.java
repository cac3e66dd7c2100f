package AB;

public final class PermissionRequestHandle {
    public final long id;
    public final Callback callback;
    /** Asks the registered activity for the permissions it is given. */
    public final ValueCallback request;

    public PermissionRequestHandle(long id, Callback callback, ValueCallback request) {
        this.id = id;
        this.callback = callback;
        this.request = request;
    }
}
