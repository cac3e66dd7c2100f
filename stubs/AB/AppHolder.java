// Stand-in for the Firebase app holder: app stays null until initialize is called.
package AB;

import android.content.Context;

public final class AppHolder {
    public static volatile Context app;

    private AppHolder() {
    }

    public static void initialize(Context context) {
        app = context.getApplicationContext();
    }
}
