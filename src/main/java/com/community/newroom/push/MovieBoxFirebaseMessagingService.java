package com.community.newroom.push;

import AB.FI;
import AB.H00;
import AB.If;
import AB.Kb1;
import AB.NullChecks;
import AB.PermissionChecks;
import AB.PushNotifications;
import AB.PushRoutes;
import AB.Results;
import AB.StringChecks;
import AB.UnitValue;
import AB.Wh1;
import AB.ea2;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.community.newroom.MainActivity;
import com.community.newroom.MovieBoxApplication;
import com.community.newroom.R;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Posts each incoming push as a tap-to-open notification for MainActivity, carrying the message's
 * route when it has one.
 */
public final class MovieBoxFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public final void onMessageReceived(Wh1 message) {
        List routes = PushRoutes.routes;
        Map data = message.b();
        NullChecks.checkExpression(data, "getData(...)");
        String route = PushRoutes.resolveRoute(data);
        // The notification payload is parsed lazily from the message bundle and cached on the message
        if (message.c == null) {
            Bundle extras = message.a;
            if (H00.S(extras)) {
                message.c = new ea2(new H00(extras));
            }
        }
        ea2 titlePayload = message.c;
        String title;
        // A title from the notification payload wins; the data map's "title" key is only the
        // fallback. The body below follows the same order.
        if (titlePayload == null || (title = (String) titlePayload.b) == null) {
            title = (String) ((If) message.b()).get("title");
        }
        if (message.c == null) {
            Bundle extras = message.a;
            if (H00.S(extras)) {
                message.c = new ea2(new H00(extras));
            }
        }
        ea2 bodyPayload = message.c;
        String body;
        if (bodyPayload == null || (body = (String) bodyPayload.c) == null) {
            body = (String) ((If) message.b()).get("body");
        }
        AtomicInteger notificationIds = PushNotifications.nextNotificationId;
        Context applicationContext = getApplicationContext();
        NullChecks.checkExpression(applicationContext, "getApplicationContext(...)");
        Kb1 instance = FI.b;
        if (PermissionChecks.check(applicationContext, "android.permission.POST_NOTIFICATIONS") == 0) {
            PushNotifications.createChannel(applicationContext);
            // The counter gives each notification its own PendingIntent request code, so
            // FLAG_UPDATE_CURRENT never rewrites another notification's fcmRoute extra.
            int andIncrement = PushNotifications.nextNotificationId.getAndIncrement();
            Intent intent = new Intent(applicationContext, MainActivity.class);
            // 805306368 is FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_SINGLE_TOP.
            intent.addFlags(805306368);
            // An empty route is left out rather than passed as an empty extra.
            if (route != null && route.length() != 0) {
                intent.putExtra("fcmRoute", route);
            }
            // 201326592 is FLAG_IMMUTABLE | FLAG_UPDATE_CURRENT.
            PendingIntent activity = PendingIntent.getActivity(applicationContext, andIncrement, intent, 201326592);
            NotificationCompat.Builder eq0 = new NotificationCompat.Builder(applicationContext, "moviebox_push");
            eq0.setSmallIcon(R.drawable.ic_stat_moviebox);
            // A missing or blank title falls back to the app name.
            if (title != null) {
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
            eq0.setContentTitle(title);
            if (body == null) {
                body = "";
            }
            eq0.setContentText(body);
            NotificationCompat.BigTextStyle yp0 = new NotificationCompat.BigTextStyle();
            if (body == null) {
                body = "";
            }
            yp0.bigText(body);
            eq0.setStyle(yp0);
            eq0.setAutoCancel(true);
            eq0.setPriority(1);
            eq0.setContentIntent(activity);
            Notification built = eq0.build();
            NullChecks.checkExpression(built, "build(...)");
            // Ids cycle through 4901..4950, so the 51st push reuses the first one's id. For
            // example, counter 123 gives slot 23 and id 4924.
            int slot = andIncrement % 50;
            NotificationManagerCompat jq0 = NotificationManagerCompat.from(applicationContext);
            if (jq0.areNotificationsEnabled()) {
                jq0.notify(slot + 4901, built);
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
        Results.errorOf(result);
        PushNotifications.createChannel(this);
    }
}
