/*
 * Closes one composer group and then opens the next under a new key, in that order. It returns the
 * composer's change check for value in the new group.
 */
package AB;

public final class ComposeGroups {

    private ComposeGroups() {
    }

    /** Ends the current group, starts the next one with key, and tells whether value changed there. */
    public static boolean endAndRestartGroup(UiComposer composer, boolean skipped, int key, Object value) {
        composer.endGroup(skipped);
        composer.startGroup(key);
        return composer.changed(value);
    }
}
