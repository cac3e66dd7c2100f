/*
 * A Function0 whose invoke builds a fresh object each call, chosen by the stored index. Index 23
 * treats owner as a Context and makes the low-importance playback channel before building an
 * ongoing notification on it. Index 26 ignores owner and returns a new WebsiteSessionsViewModel.
 * Any other index throws IllegalArgumentException, so only these two indices may be passed.
 */
package AB;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.community.newroom.R;

import kotlin.jvm.functions.Function0;

/** Builds, by index, the playback service's default notification (23) and the website sessions view model (26). */
public final class ComponentLazyInit implements Function0<Object> {
    private static final String PLAYBACK_CHANNEL = "background_playback";
    public final int index;
    public final Object owner;

    public ComponentLazyInit(int index, Object owner) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public Object invoke() {
        switch (index) {
            // The cast throws ClassCastException unless owner is a Context for this index.
            case 23: return playbackNotification((Context) owner);
            case 26: return new WebsiteSessionsViewModel();
            default: throw new IllegalArgumentException("Nothing to build for index " + index);
        }
    }

    private static Notification playbackNotification(Context context) {
        String appName = context.getString(R.string.app_name);
        // The channel has to exist before a notification is posted on API 26 and later. Creating
        // it on every call only updates an existing channel's name, and below API 26
        // NotificationManagerCompat does nothing here.
        NotificationManagerCompat.from(context).createNotificationChannel(
                new NotificationChannelCompat.Builder(PLAYBACK_CHANNEL, NotificationManagerCompat.IMPORTANCE_LOW).setName(appName).build());
        // setOngoing(true) keeps the user from swiping the notification away while playback runs.
        return new NotificationCompat.Builder(context, PLAYBACK_CHANNEL)
                .setSmallIcon(R.drawable.ic_stat_moviebox)
                .setContentTitle(appName)
                .setOngoing(true)
                .build();
    }
}
