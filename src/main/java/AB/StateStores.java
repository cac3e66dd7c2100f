/*
 * Each call makes a new, independent store.
 */
package AB;

public final class StateStores {

    private StateStores() {
    }

    public static StateStore create(Object initial) {
        return new StateStore(initial);
    }
}
