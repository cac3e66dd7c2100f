/*
 * Immutable pair of the library's liked items and watch history. Both raw lists are stored as
 * given, not copied.
 */
package AB;

import java.util.List;

public final class LibraryState {
    public final List likes;
    public final List watchHistory;

    public LibraryState(List likes, List watchHistory) {
        this.likes = likes;
        this.watchHistory = watchHistory;
    }
}
