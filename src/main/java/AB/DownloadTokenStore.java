/*
 * Keeps registered tokens in a synchronized, insertion-ordered set, so registering a token twice
 * stores it only once.
 */
package AB;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** The tokens of the download tickets this activity has handed out. */
public final class DownloadTokenStore {
    /**
     * Iterating this set needs a manual lock on it, as with any Collections.synchronizedSet.
     */
    public final Set<String> tokens = Collections.synchronizedSet(new LinkedHashSet<>());

    public void register(String token) {
        tokens.add(token);
    }
}
