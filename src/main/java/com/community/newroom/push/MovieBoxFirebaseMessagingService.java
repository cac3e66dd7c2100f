package com.community.newroom.push;

import AB.FI;
import AB.H00;
import AB.If;
import AB.Kb1;
import AB.Lm0;
import AB.PushNotifications;
import AB.PushRoutes;
import AB.RH1;
import AB.Wh1;
import AB.YP0;
import AB.Zl0;
import AB.eQ0;
import AB.ea2;
import AB.jQ0;
import AB.jV1;
import AB.ka2;
import AB.ro1;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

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
        Lm0.R(data, "getData(...)");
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
        Lm0.R(applicationContext, "getApplicationContext(...)");
        Kb1 instance = FI.b;
        if (ka2.D(applicationContext).a()) {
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
            eQ0 eq0 = new eQ0(applicationContext, "moviebox_push");
            Notification notification = eq0.w;
            notification.icon = R.drawable.ic_stat_moviebox;
            // A missing title, or one for which RH1.x0 holds, falls back to the app name.
            if (title != null) {
                if (RH1.x0(title)) {
                    title = null;
                }
                if (title == null) {
                    title = applicationContext.getString(R.string.app_name);
                    Lm0.R(title, "getString(...)");
                }
            } else {
                title = applicationContext.getString(R.string.app_name);
                Lm0.R(title, "getString(...)");
            }
            eq0.e = eQ0.c(title);
            if (body == null) {
                body = "";
            }
            eq0.f = eQ0.c(body);
            YP0 yp0 = new YP0(0);
            if (body == null) {
                body = "";
            }
            yp0.b = eQ0.c(body);
            eq0.m(yp0);
            eq0.i(16, true);
            eq0.j = 1;
            eq0.g = activity;
            Notification built = eq0.b();
            Lm0.R(built, "build(...)");
            // Ids cycle through 4901..4950, so the 51st push reuses the first one's id. For
            // example, counter 123 gives slot 23 and id 4924.
            int slot = andIncrement % 50;
            jQ0 jq0 = new jQ0(applicationContext);
            if (jq0.b.areNotificationsEnabled()) {
                jq0.c(built, slot + 4901);
            }
        }
    }

    @Override
    public final void onNewToken(String token) {
        Lm0.S(token, "token");
        Lm0.R(getApplicationContext(), "getApplicationContext(...)");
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
                result = jV1.a;
            } else {
                throw new IllegalStateException("MovieBoxApplication is required for Firebase initialization");
            }
        } catch (Throwable e) {
            // Initialization failures, including an application that is not a MovieBoxApplication,
            // are captured here and handed to ro1.a instead of thrown.
            result = Zl0.p(e);
        }
        ro1.a(result);
        PushNotifications.createChannel(this);
    }
}
