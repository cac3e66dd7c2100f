/*
 * Starts with an unmodifiable empty map; values is replaced, never edited.
 */
package AB;

import java.util.Collections;
import java.util.Map;

/** The remote config values fetched last, by key. */
public final class ConfigSnapshot {
    public Map<String, String> values = Collections.emptyMap();
}
