/*
 * Has no fields or methods and is used only as a type.
 */
package AB;

public final class SettingsScreenState {
}
