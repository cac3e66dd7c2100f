/*
 * Names the three collection kinds: my list, likes and watch history.
 */
package AB;

public enum CollectionType {
    MY_LIST,
    LIKE,
    WATCH_HISTORY
}
