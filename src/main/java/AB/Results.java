/*
 * Static helpers that make and unpack the ResultFailure form of a result.
 */
package AB;

public final class Results {

    private Results() {
    }

    public static Object failure(Throwable exception) {
        NullChecks.checkParameterNotNull(exception, "exception");
        return new ResultFailure(exception);
    }

    /** The failure's exception, or null when result is no failure. */
    public static Throwable errorOf(Object result) {
        // Any other object, null included, counts as success and gives null.
        return result instanceof ResultFailure ? ((ResultFailure) result).exception : null;
    }
}
