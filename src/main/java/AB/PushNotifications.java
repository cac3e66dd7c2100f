/*
 * Creates the channel that push notifications post to, and holds a process-wide counter for
 * numbering them.
 */
package AB;

import android.content.Context;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.concurrent.atomic.AtomicInteger;

/** The push notifications' channel, and the counter that numbers the notifications. */
public final class PushNotifications {
    /**
     * Starts at 0. Because it is atomic, concurrent callers never draw the same id, until the int
     * wraps.
     */
    public static final AtomicInteger nextNotificationId = new AtomicInteger();

    private PushNotifications() {
    }

    /**
     * Channel id moviebox_push with high importance. Creating it again with the same id only
     * updates its name, and below API 26 the compat call does nothing.
     */
    public static void createChannel(Context context) {
        NotificationManagerCompat.from(context).createNotificationChannel(
                new NotificationChannelCompat.Builder("moviebox_push", NotificationManagerCompat.IMPORTANCE_HIGH)
                        .setName("Push notifications")
                        .build());
    }
}
