/*
 * Declares AlviRelCompanion, a final class with no members.
 */
package AB;

public final class AlviRelCompanion {
}
