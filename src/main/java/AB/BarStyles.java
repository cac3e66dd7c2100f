/*
 * An enum with one constant, so every value is AUTO.
 */
package AB;

/** AUTO follows the system's dark mode. */
public enum BarStyles {
    AUTO
}
