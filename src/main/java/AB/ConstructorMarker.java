/*
 * Only this class could create an instance, so marker arguments are passed as null.
 */
package AB;

/** Marks the synthetic constructors that take a default-argument mask. */
public final class ConstructorMarker {

    private ConstructorMarker() {
    }
}
