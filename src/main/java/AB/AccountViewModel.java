/*
 * A final class with no fields, constructors or methods of its own.
 */
package AB;

public final class AccountViewModel {
}
