// Stand-in for Play services' advertising id lookup, which is a device service: one random id kept
// per install in the "advertising_id" preferences, whose "limit_ad_tracking" flag is the user's
// setting (off unless set there).
package AB;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class AdvertisingIds {

    private AdvertisingIds() {
    }

    /**
     * Unlike Play services' lookup, which refuses the main thread, this answers on any thread.
     */
    public static synchronized AdvertisingIdInfo getInfo(Context context) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences("advertising_id", Context.MODE_PRIVATE);
        String id = preferences.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("id", id).commit();
        }
        return new AdvertisingIdInfo(id, preferences.getBoolean("limit_ad_tracking", false));
    }
}
