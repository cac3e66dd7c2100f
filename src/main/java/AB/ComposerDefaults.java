/*
 * Holds one shared sentinel, which has no equals override and so is compared by identity.
 */
package AB;

public final class ComposerDefaults {
    public static final ComposerSentinel EMPTY = new ComposerSentinel();

    private ComposerDefaults() {
    }
}
