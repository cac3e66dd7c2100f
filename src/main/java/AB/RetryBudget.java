/*
 * Plain mutable counters; any test of attempts against limit happens in the caller.
 */
package AB;

/** Counts attempts against a limit. */
public final class RetryBudget {
    public int attempts;
    public int limit;
}
