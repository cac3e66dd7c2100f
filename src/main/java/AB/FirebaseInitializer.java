/*
 * Holds a context and passes it to AppHolder.initialize when initialize is called; nothing runs at
 * construction.
 */
package AB;

import android.content.Context;

public final class FirebaseInitializer {
    public final Context context;

    public FirebaseInitializer(Context context) {
        this.context = context;
    }

    public void initialize() {
        AppHolder.initialize(context);
    }
}
