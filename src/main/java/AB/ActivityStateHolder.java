/*
 * Declares an empty final class: no fields and no methods.
 */
package AB;

public final class ActivityStateHolder {
}
