/*
 * A one-argument callback bound to a MainActivity, a LibraryState and an index. All three are
 * fixed at construction, and invoke ignores its argument.
 */
package AB;

import com.community.newroom.MainActivity;

import kotlin.Unit;

/** Index-only callback: no line shows what it does, so it holds what it was given and does nothing. */
public final class LibraryItemCallbacks implements ValueCallback {
    public final MainActivity activity;
    public final LibraryState libraryState;
    public final int index;

    public LibraryItemCallbacks(MainActivity activity, LibraryState libraryState, int index) {
        this.activity = activity;
        this.libraryState = libraryState;
        this.index = index;
    }

    /**
     * Answers Unit.INSTANCE for any value, null included, so a caller that reads the result always
     * gets a Kotlin Unit.
     */
    @Override
    public Object invoke(Object value) {
        return Unit.INSTANCE;
    }
}
