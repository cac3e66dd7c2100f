/*
 * Wraps an array as a fixed-size List backed by that array, so a set on either one shows in the
 * other.
 */
package AB;

import java.util.Arrays;
import java.util.List;

public final class Lists {

    private Lists() {
    }

    public static List of(Object[] elements) {
        return Arrays.asList(elements);
    }
}
