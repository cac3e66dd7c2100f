/*
 * A no-argument callback bound to a LibraryState snapshot and an index, both fixed at
 * construction.
 */
package AB;

import kotlin.Unit;

/** Index-only callback: no line shows what it does, so it holds what it was given and does nothing. */
public final class LibraryStateCallbacks implements Callback {
    public final LibraryState libraryState;
    public final int index;

    public LibraryStateCallbacks(LibraryState libraryState, int index) {
        this.libraryState = libraryState;
        this.index = index;
    }

    /**
     * Always answers Unit.INSTANCE and leaves libraryState as it was.
     */
    @Override
    public Object invoke() {
        return Unit.INSTANCE;
    }
}
