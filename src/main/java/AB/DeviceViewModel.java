/*
 * Declares a final class with no fields or methods.
 */
package AB;

public final class DeviceViewModel {
}
