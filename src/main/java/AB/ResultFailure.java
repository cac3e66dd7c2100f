/*
 * Wraps an exception so that a result slot can hold either a plain value or this.
 */
package AB;

/** The failed outcome of a caught call: callers test for it with instanceof. */
public final class ResultFailure {
    public final Throwable exception;

    public ResultFailure(Throwable exception) {
        this.exception = exception;
    }
}
