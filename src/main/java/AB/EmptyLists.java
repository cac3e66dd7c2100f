/*
 * Shares one immutable empty list, and adding to it throws UnsupportedOperationException.
 */
package AB;

import java.util.Collections;
import java.util.List;

public final class EmptyLists {
    public static final List EMPTY = Collections.emptyList();

    private EmptyLists() {
    }
}
