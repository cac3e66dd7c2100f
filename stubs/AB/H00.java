// Stand-in for Firebase Cloud Messaging's notification parameters: a message bundle holds a
// notification when its "gcm.n.e" key is "1", and each notification field under "gcm.n.<name>".
package AB;

import android.os.Bundle;

public final class H00 {
    public final Bundle bundle;

    public H00(Bundle bundle) {
        this.bundle = bundle;
    }

    public static boolean S(Bundle bundle) {
        return "1".equals(bundle.getString("gcm.n.e"));
    }

    public String get(String name) {
        return bundle.getString("gcm.n." + name);
    }
}
