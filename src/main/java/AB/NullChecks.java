/*
 * Static guards that turn a null value, or an unset property, into an exception with a fixed
 * message. The class also offers a null-aware equality. Each check returns normally when the value
 * is present.
 */
package AB;

/** Parameter checks that the compiled callers make before using an argument. */
public final class NullChecks {

    private NullChecks() {
    }

    /**
     * For the name x and a null value, the message reads: Parameter specified as non-null is null:
     * x.
     */
    public static void checkParameterNotNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    /** Checks the value of a platform call that is declared never to answer null. */
    public static void checkExpression(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    /**
     * Always throws and never returns, so callers can treat the code after it as unreachable.
     */
    public static void throwUninitialized(String propertyName) {
        throw new IllegalStateException("lateinit property " + propertyName + " has not been initialized");
    }

    /**
     * Two nulls are equal, and a null against anything else is not. Otherwise first.equals(second)
     * decides.
     */
    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }
}
