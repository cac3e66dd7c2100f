/*
 * Exercises ImageAdView, which reads the "golden_egg" remote config value as JSON with an iconUrl
 * and a targetUrl. By the time the view is added it has logged a shown event. It loads the icon
 * from a local HttpServer into its animatedDrawable or bitmap field. On click it opens
 * MyWebViewActivity with the target URL and logs a clicked event. A blank, malformed or missing
 * config, or a cleared AppHolder, leaves the view with no click listener and no image.
 */
package com.teltavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import AB.AppHolder;
import AB.RemoteConfigs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.provider.FirebaseInitProvider;
import com.sun.net.httpserver.HttpServer;
import com.teltavel.activity.MyWebViewActivity;
import com.teltavel.widget.ImageAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageAdViewTest {
    private HttpServer server;

    @Before
    public void startProcess() {
        // The platform creates the manifest's content providers at process start, Robolectric only
        // the Application: Firebase's start-up provider sets up the Firebase app of this new process.
        AppHolder.app = null;
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private String serveIcon() throws Exception {
        // The path is relative to the module directory, so the test must run from there; the app's
        // own PNG gives the view a decodable image.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable-nodpi/ic_stat_moviebox.png"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/icon.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(png);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png";
    }

    /**
     * Reads the view's two private image fields by reflection and returns the first one that is
     * set, checking animatedDrawable before bitmap; null means nothing has been drawn yet.
     */
    private static Object drawnImage(ImageAdView view) throws Exception {
        for (String name : new String[] {"animatedDrawable", "bitmap"}) {
            Field field = ImageAdView.class.getDeclaredField(name);
            field.setAccessible(true);
            if (field.get(view) != null) {
                return field.get(view);
            }
        }
        return null;
    }

    @Test
    public void iconAdDownloadsShowsAndOpensItsTarget() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RemoteConfigs.getInstance().setValues(Collections.singletonMap("golden_egg",
                "{\"iconUrl\":\"" + serveIcon() + "\",\"targetUrl\":\"https://ads.example/egg?g={gaid}\"}"));
        // The analytics stub is a single shared instance whose list can hold earlier events, so
        // the list is cleared before the exact-list checks.
        List<String> events = FirebaseAnalytics.getInstance(activity).events;
        events.clear();

        ImageAdView view = new ImageAdView(activity);
        FrameLayout content = activity.findViewById(android.R.id.content);
        content.addView(view, new FrameLayout.LayoutParams(48, 48));
        assertEquals(List.of("Icon_ad_homepage__shown"), events);

        // Up to 300 rounds, about 3 seconds: each round sleeps for the download, then idles the
        // main looper so whatever the loader posted back runs.
        for (int i = 0; i < 300 && drawnImage(view) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(drawnImage(view));

        // performClick is true only if a click listener ran.
        assertTrue(view.performClick());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyWebViewActivity.class.getName(), opened.getComponent().getClassName());
        // The {gaid} placeholder is passed on unchanged; MyWebViewActivity replaces it, as
        // WebAdPagesTest checks.
        assertEquals("https://ads.example/egg?g={gaid}", opened.getStringExtra(MyWebViewActivity.KEY_URL_EXTRA));
        assertEquals(List.of("Icon_ad_homepage__shown", "Icon_ad_homepage__clicked"), events);
    }

    @Test
    public void iconAdShowsNothingWithoutUsableConfig() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty value, which the RemoteConfigs stub returns for a missing key, broken JSON and
        // a blank iconUrl each leave the view inert.
        for (String config : new String[] {"", "{not json", "{\"iconUrl\":\"  \",\"targetUrl\":\"https://a\"}"}) {
            RemoteConfigs.getInstance().setValues(Collections.singletonMap("golden_egg", config));
            ImageAdView view = new ImageAdView(activity);
            assertFalse(config, view.hasOnClickListeners());
            assertEquals(null, drawnImage(view));
        }
        RemoteConfigs.getInstance().setValues(Collections.singletonMap("golden_egg",
                "{\"iconUrl\":\"https://ads.example/icon.png\",\"targetUrl\":\"https://a\"}"));
        // With AppHolder.app cleared, even a valid config gives no click listener.
        AppHolder.app = null;
        assertFalse(new ImageAdView(activity).hasOnClickListeners());
    }
}
