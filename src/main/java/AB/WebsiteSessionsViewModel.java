/*
 * Holds a saved-state handle created empty with the object and a mutable session that loadSession
 * overwrites.
 */
package AB;

import androidx.lifecycle.SavedStateHandle;

/** The website sessions screen's state: its saved state and the session it loaded. */
public final class WebsiteSessionsViewModel {
    public final SavedStateHandle savedState = new SavedStateHandle();
    public String session;

    /** Keeps session as the screen's state; no line shows more. */
    public void loadSession(String session) {
        this.session = session;
    }
}
