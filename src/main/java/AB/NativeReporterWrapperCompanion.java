/*
 * An empty final class that carries no state or behaviour.
 */
package AB;

public final class NativeReporterWrapperCompanion {
}
