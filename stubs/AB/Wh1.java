// Stand-in for Firebase Cloud Messaging's RemoteMessage: the message bundle a, its data map b() and
// its notification payload c, which the reader fills once it has read it.
package AB;

import android.os.Bundle;

public final class Wh1 {
    public final Bundle a;
    public ea2 c;
    private If data;

    public Wh1(Bundle bundle) {
        this.a = bundle;
    }

    /** The data payload: each string in the bundle outside Firebase's own keys. */
    public If b() {
        if (data == null) {
            If map = new If();
            for (String key : a.keySet()) {
                Object value = a.get(key);
                if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                        && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                    map.put(key, (String) value);
                }
            }
            data = map;
        }
        return data;
    }
}
