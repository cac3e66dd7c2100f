/*
 * Wraps a StateStore, seeded with an empty map, in a ReadOnlyState.
 */
package AB;

import java.util.Collections;

/** The content settings the screens read; mappings holds a map. */
public final class ContentPreferences {
    public final ReadOnlyState mappings = new ReadOnlyState(new StateStore(Collections.emptyMap()));
}
