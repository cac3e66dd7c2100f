/*
 * A final class that declares nothing beyond its implicit constructor.
 */
package AB;

public final class ExternalPlayerViewModel {
}
