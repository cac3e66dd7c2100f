/*
 * One handle per registration; launch passes the input and this request code to the owning
 * activity.
 */
package AB;

/** Launches the contract registered under its request code; the result goes to that registration's callback. */
public final class ResultLauncher {
    private final BaseActivity activity;
    public final int requestCode;

    /**
     * The constructor is package-private, so only this package creates launchers.
     */
    ResultLauncher(BaseActivity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public void launch(Object input) {
        activity.launch(requestCode, input);
    }
}
