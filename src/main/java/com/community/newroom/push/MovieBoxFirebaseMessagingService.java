/*
 * Turns each incoming Firebase Cloud Messaging message into a high-priority notification that
 * opens MainActivity, and attaches any route it resolves as the "fcmRoute" extra. The title and
 * body come from the notification payload first and from the data map second. Nothing is posted
 * unless the POST_NOTIFICATIONS check returns 0 and notifications are enabled. onCreate
 * initializes Firebase through MovieBoxApplication and creates the push channel; an initialization
 * failure is captured and does not crash the service. One shared counter in PushNotifications
 * supplies both the PendingIntent request code and the notification slot.
 */
package com.community.newroom.push;

import AB.NullChecks;
import AB.PermissionChecks;
import AB.PushNotifications;
import AB.PushRoutes;
import AB.Results;
import AB.StringChecks;
import AB.UnitValue;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.community.newroom.MainActivity;
import com.community.newroom.MovieBoxApplication;
import com.community.newroom.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public final class MovieBoxFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public final void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        NullChecks.checkExpression(data, "getData(...)");
        // The route is taken from the data map; a null or empty route adds no extra to the launch
        // intent.
        String route = PushRoutes.resolveRoute(data);
        RemoteMessage.Notification titlePayload = message.getNotification();
        String title;
        // The assignment inside the condition keeps the payload title when it is present. A null
        // payload or a null title falls back to the "title" data key, which may itself be null.
        if (titlePayload == null || (title = titlePayload.getTitle()) == null) {
            title = message.getData().get("title");
        }
        RemoteMessage.Notification bodyPayload = message.getNotification();
        String body;
        // The body follows the same order, falling back to the "body" data key.
        if (bodyPayload == null || (body = bodyPayload.getBody()) == null) {
            body = message.getData().get("body");
        }
        Context applicationContext = getApplicationContext();
        NullChecks.checkExpression(applicationContext, "getApplicationContext(...)");
        // The notification is built only when the result is 0. Any other result drops the message
        // without posting anything.
        if (PermissionChecks.check(applicationContext, "android.permission.POST_NOTIFICATIONS") == 0) {
            // Runs before the builder below, which posts to the "moviebox_push" channel.
            PushNotifications.createChannel(applicationContext);
            // Each message takes a new number. Used as the request code, it keeps the
            // PendingIntents of separate messages apart, so FLAG_UPDATE_CURRENT cannot overwrite
            // one message's route extra with another's.
            int requestCode = PushNotifications.nextNotificationId.getAndIncrement();
            Intent intent = new Intent(applicationContext, MainActivity.class);
            // NEW_TASK is required to start an activity from a service context. SINGLE_TOP reuses
            // a MainActivity already on top instead of stacking another one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (route != null && route.length() != 0) {
                intent.putExtra("fcmRoute", route);
            }
            PendingIntent activity = PendingIntent.getActivity(applicationContext, requestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(applicationContext, "moviebox_push");
            builder.setSmallIcon(R.drawable.ic_stat_moviebox);
            // A missing or blank title falls back to the app name.
            if (title != null) {
                // A blank title is set to null so that the next check replaces it with the app
                // name.
                if (StringChecks.isBlank(title)) {
                    title = null;
                }
                if (title == null) {
                    title = applicationContext.getString(R.string.app_name);
                    NullChecks.checkExpression(title, "getString(...)");
                }
            } else {
                title = applicationContext.getString(R.string.app_name);
                NullChecks.checkExpression(title, "getString(...)");
            }
            builder.setContentTitle(title);
            // A null body becomes an empty string for both the collapsed text and the expanded
            // text.
            if (body == null) {
                body = "";
            }
            builder.setContentText(body);
            // BigTextStyle shows a long body in full when the notification is expanded.
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            if (body == null) {
                body = "";
            }
            style.bigText(body);
            builder.setStyle(style);
            // Auto-cancel dismisses the notification once the user taps it.
            builder.setAutoCancel(true);
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setContentIntent(activity);
            Notification built = builder.build();
            NullChecks.checkExpression(built, "build(...)");
            // The id cycles through 50 slots, 4901 to 4950. For example, counter 123 gives slot
            // 123 % 50 = 23 and id 4924, so a later message in the same slot replaces the older
            // notification.
            int slot = requestCode % 50;
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(applicationContext);
            // When notifications are disabled for the app, nothing is posted even though the
            // PendingIntent was already created.
            if (notificationManager.areNotificationsEnabled()) {
                notificationManager.notify(slot + 4901, built);
            }
        }
    }

    @Override
    public final void onNewToken(String token) {
        NullChecks.checkParameterNotNull(token, "token");
        NullChecks.checkExpression(getApplicationContext(), "getApplicationContext(...)");
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        Object result;
        try {
            Application application = getApplication();
            MovieBoxApplication movieBoxApplication = application instanceof MovieBoxApplication ? (MovieBoxApplication) application : null;
            if (movieBoxApplication != null) {
                movieBoxApplication.firebaseInitializer.initialize();
                result = UnitValue.INSTANCE;
            } else {
                throw new IllegalStateException("MovieBoxApplication is required for Firebase initialization");
            }
        } catch (Throwable e) {
            // Initialization failures, including an application that is not a MovieBoxApplication,
            // are captured here and handed to Results.errorOf instead of thrown.
            result = Results.failure(e);
        }
        // Execution continues after a failed initialization, so the channel below is still
        // created.
        Results.errorOf(result);
        // Creating the channel when the service starts means it exists before the first message is
        // handled.
        PushNotifications.createChannel(this);
    }
}
