/*
 * A bare type that holds no state and defines no behavior.
 */
package AB;

public final class SettingsViewModel {
}
