package AB;

import android.app.NotificationChannel;
import android.media.AudioAttributes;
import android.net.Uri;

/**
 * Notification channel settings (API 26 on): b makes the channel, G sets its sound. No line shows
 * what w, x, F, e, B, J and f set, so they set nothing.
 */
public final class fC {

    private fC() {
    }

    public static NotificationChannel b(int importance, String id, String name) {
        return new NotificationChannel(id, name, importance);
    }

    public static void G(NotificationChannel channel, Uri sound, AudioAttributes attributes) {
        channel.setSound(sound, attributes);
    }

    public static void w(NotificationChannel channel) {
    }

    public static void x(NotificationChannel channel) {
    }

    public static void F(NotificationChannel channel) {
    }

    public static void e(NotificationChannel channel) {
    }

    public static void B(NotificationChannel channel) {
    }

    public static void J(NotificationChannel channel) {
    }

    public static void f(NotificationChannel channel) {
    }
}
