/*
 * Checks the two ad web pages. MyWebViewActivity reads the "url" extra, gets the advertising id on
 * another thread and loads the URL with each {gaid} replaced by that id. It finishes instead when
 * the URL is missing or blank, the id is all zeros or tracking is limited. Its "video_ai"
 * JavaScript bridge turns links into browser intents and can close the page. MyWebViewAdActivity
 * loads its URL as given and tears down its WebView on destroy.
 */
package com.teltavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.teltavel.activity.MyWebViewActivity;
import com.teltavel.activity.MyWebViewAdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebAdPagesTest {

    private static Intent urlIntent(Class<?> activity, String url) {
        return new Intent(RuntimeEnvironment.getApplication(), activity).putExtra("url", url);
    }

    /**
     * Writes what the AdvertisingIds stub reads, fixing the id and the limit flag; commit stores
     * it before the activity is built.
     */
    private static void setAdvertisingId(String id, boolean limited) {
        RuntimeEnvironment.getApplication().getSharedPreferences("advertising_id", Context.MODE_PRIVATE)
                .edit().putString("id", id).putBoolean("limit_ad_tracking", limited).commit();
    }

    private static WebView webViewOf(android.app.Activity activity) {
        // The WebView is taken to be the content view's first child.
        return (WebView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Waits for the id lookup thread, then runs what it posted to the main thread. */
    private static void settle(android.app.Activity activity) throws InterruptedException {
        // Runs at most 200 rounds of 10 ms, about 2 seconds, and also stops when the page is
        // finishing, since then no URL will be loaded.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            WebView webView = webViewOf(activity);
            if (webView != null && shadowOf(webView).getLastLoadedUrl() != null) {
                return;
            }
            Thread.sleep(10);
        }
    }

    @Test
    public void adPageLoadsUrlWithTheAdvertisingId() throws Exception {
        setAdvertisingId("1b4e28ba-2fa1-11d2-883f-0016d3cca427", false);
        MyWebViewActivity activity = Robolectric.buildActivity(MyWebViewActivity.class,
                urlIntent(MyWebViewActivity.class, "https://ads.example/land?id={gaid}&x={gaid}")).setup().get();
        settle(activity);
        // Every {gaid} is replaced, not only the first.
        assertEquals("https://ads.example/land?id=1b4e28ba-2fa1-11d2-883f-0016d3cca427&x=1b4e28ba-2fa1-11d2-883f-0016d3cca427",
                shadowOf(webViewOf(activity)).getLastLoadedUrl());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void adPageFinishesWithoutUrlOrUsableId() throws Exception {
        // A blank URL and a missing extra both finish the page during setup.
        assertTrue(Robolectric.buildActivity(MyWebViewActivity.class,
                urlIntent(MyWebViewActivity.class, "  ")).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(MyWebViewActivity.class,
                new Intent()).setup().get().isFinishing());

        // An all-zero id counts as unusable: the page finishes and loads nothing.
        setAdvertisingId("00000000-0000-0000-0000-000000000000", false);
        MyWebViewActivity zeroId = Robolectric.buildActivity(MyWebViewActivity.class,
                urlIntent(MyWebViewActivity.class, "https://ads.example/{gaid}")).setup().get();
        settle(zeroId);
        assertTrue(zeroId.isFinishing());
        assertNull(shadowOf(webViewOf(zeroId)).getLastLoadedUrl());

        // A real id with limited tracking also finishes the page.
        setAdvertisingId("1b4e28ba-2fa1-11d2-883f-0016d3cca427", true);
        MyWebViewActivity limited = Robolectric.buildActivity(MyWebViewActivity.class,
                urlIntent(MyWebViewActivity.class, "https://ads.example/{gaid}")).setup().get();
        settle(limited);
        assertTrue(limited.isFinishing());
    }

    @Test
    public void javascriptBridgeOpensBrowserSafelyAndCloses() {
        MyWebViewActivity activity = Robolectric.buildActivity(MyWebViewActivity.class,
                urlIntent(MyWebViewActivity.class, "https://ads.example/")).setup().get();
        ShadowWebView webView = shadowOf(webViewOf(activity));
        MyWebViewActivity.MyJsBridge bridge = (MyWebViewActivity.MyJsBridge) webView.getJavascriptInterface("video_ai");

        // An intent: URI that names a component and launch flags must come out as a plain
        // browsable view of its https address, with no component, no selector and only
        // FLAG_ACTIVITY_NEW_TASK.
        bridge.openBrowser("intent://shop/item#Intent;scheme=https;component=com.evil/.Steal;"
                + "launchFlags=0x3;end");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://shop/item", started.getDataString());
        assertNull(started.getComponent());
        assertNull(started.getSelector());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());

        // A plain https link becomes an ACTION_VIEW intent for the same address.
        bridge.openBrowser("https://shop.example/deal");
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://shop.example/deal", started.getDataString());

        bridge.close();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void plainAdPageLoadsUrlAndTearsDownItsWebView() {
        ActivityController<MyWebViewAdActivity> controller = Robolectric.buildActivity(MyWebViewAdActivity.class,
                urlIntent(MyWebViewAdActivity.class, "https://ads.example/plain")).setup();
        WebView webView = webViewOf(controller.get());
        assertEquals("https://ads.example/plain", shadowOf(webView).getLastLoadedUrl());

        // Destroying detaches the WebView, loads about:blank in it and destroys it.
        controller.destroy();
        assertNull(webView.getParent());
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).wasDestroyCalled());

        // An empty URL finishes this page as well.
        assertTrue(Robolectric.buildActivity(MyWebViewAdActivity.class,
                urlIntent(MyWebViewAdActivity.class, "")).setup().get().isFinishing());
    }
}
