/*
 * Tests the push messaging service: how an incoming Firebase message becomes a notification, where
 * its tap leads, and how the service sets things up when it is created. `push` builds the same
 * intent Firebase delivers and runs it through a fresh service instance. The expected notification
 * id is computed from the shared counter `PushNotifications.nextNotificationId`, read before each
 * push, so the tests do not depend on the order they run in.
 */
package com.community.newroom.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import AB.AppHolder;
import AB.PushNotifications;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.community.newroom.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MovieBoxFirebaseMessagingServiceTest {
    private static final String POST = "android.permission.POST_NOTIFICATIONS";
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        // The notification permission is granted by default. Only the permission test revokes it.
        shadowOf(app).grantPermissions(POST);
        notifications = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));
    }

    /** Delivers a message with the given extras (key, value, ...) as Firebase does. */
    private void push(String... extras) {
        // Extras come as alternating key and value, so an odd-length list would throw on the
        // missing value.
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setClass(app, MovieBoxFirebaseMessagingService.class);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        Robolectric.buildService(MovieBoxFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    private static String text(Notification notification, String key) {
        return String.valueOf(notification.extras.getCharSequence(key));
    }

    @Test
    public void notificationOpensMainActivityOnItsRoute() {
        int count = PushNotifications.nextNotificationId.get();
        // With "gcm.n.e" set, the title and body come from the `gcm.n.*` keys, and "route" is
        // carried in the tap intent.
        push("gcm.n.e", "1", "gcm.n.title", "New film", "gcm.n.body", "Out today", "route", "library");
        push("gcm.n.e", "1", "gcm.n.title", "Next", "route", "search");
        // Ids cycle through 50 slots starting at 4901. For example, a counter of 3 gives id 4904,
        // and the next push uses 4905.
        Notification notification = notifications.getNotification(4901 + count % 50);
        assertEquals("moviebox_push", notification.getChannelId());
        assertEquals("New film", text(notification, Notification.EXTRA_TITLE));
        assertEquals("Out today", text(notification, Notification.EXTRA_TEXT));
        assertEquals("Out today", text(notification, Notification.EXTRA_BIG_TEXT));
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The tap intent's request code is the counter value, so each notification keeps its own
        // PendingIntent.
        assertEquals(count, shadowOf(notification.contentIntent).getRequestCode());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();

        // Opening MainActivity with the saved tap intent shows the route name as the text of the
        // first view.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals("library", ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString());

        // Moving the counter ahead by 50 lands on the first notification's slot again, so the
        // downloads push replaces it while the search notification keeps the next slot.
        PushNotifications.nextNotificationId.set(count + 50);
        push("gcm.n.e", "1", "route", "downloads");
        notification = notifications.getNotification(4901 + count % 50);
        assertEquals("downloads", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("fcmRoute"));
        assertEquals("search", shadowOf(notifications.getNotification(4901 + (count + 1) % 50).contentIntent).getSavedIntent().getStringExtra("fcmRoute"));
    }

    @Test
    public void titleAndBodyFallBackToDataThenTheAppName() {
        int count = PushNotifications.nextNotificationId.get();
        // Without "gcm.n.e", the plain "title" and "body" keys are used. An empty route adds no
        // `fcmRoute` extra.
        push("title", "Data title", "body", "Data body", "route", "");
        Notification notification = notifications.getNotification(4901 + count % 50);
        assertEquals("Data title", text(notification, Notification.EXTRA_TITLE));
        assertEquals("Data body", text(notification, Notification.EXTRA_TEXT));
        assertFalse(shadowOf(notification.contentIntent).getSavedIntent().hasExtra("fcmRoute"));
        // A blank title falls back to the app name, and a missing body becomes an empty string.
        push("gcm.n.e", "1", "gcm.n.title", " ");
        notification = notifications.getNotification(4901 + (count + 1) % 50);
        assertEquals("MovieBox", text(notification, Notification.EXTRA_TITLE));
        assertEquals("", text(notification, Notification.EXTRA_TEXT));
    }

    @Test
    public void nothingIsPostedWithoutPermissionOrWithNotificationsOff() {
        int count = PushNotifications.nextNotificationId.get();
        // With the permission denied, the counter does not move. With notifications turned off,
        // the counter advances but nothing is posted.
        shadowOf(app).denyPermissions(POST);
        push("title", "Hidden");
        assertEquals(count, PushNotifications.nextNotificationId.get());
        shadowOf(app).grantPermissions(POST);
        notifications.setNotificationsEnabled(false);
        push("title", "Hidden");
        assertEquals(count + 1, PushNotifications.nextNotificationId.get());
        assertEquals(0, notifications.size());
    }

    @Test
    public void createInitializesFirebaseAndTheChannel() {
        // Cleared first so the check below shows that `create` itself sets it.
        AppHolder.app = null;
        Robolectric.buildService(MovieBoxFirebaseMessagingService.class).create();
        assertNotNull(AppHolder.app);
        assertNotNull(NotificationManagerCompat.from(app).getNotificationChannel("moviebox_push"));
    }

    @Test
    @Config(application = Application.class)
    public void createUnderAnotherApplicationStillMakesTheChannel() {
        AppHolder.app = null;
        Robolectric.buildService(MovieBoxFirebaseMessagingService.class).create();
        // Under a plain Application, `AppHolder.app` stays null, yet the channel is still created.
        assertNull(AppHolder.app);
        assertNotNull(NotificationManagerCompat.from(app).getNotificationChannel("moviebox_push"));
    }
}
