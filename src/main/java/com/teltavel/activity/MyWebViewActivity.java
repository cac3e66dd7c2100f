/*
 * Shows the URL passed in the launching intent inside a full-window, JavaScript-enabled WebView,
 * after replacing every {gaid} placeholder with the device advertising id. onCreate checks the
 * extra, builds the WebView and its script bridge, then starts a WebViewTask on a new thread.
 * fetchAdvertisingIdThenLoadTask hands the finished URL back through runOnUiThread, or finishes
 * the activity when no usable id exists. Pages can call openBrowser and close on the bridge.
 * onDestroy tears the WebView down and clears the field, which is why loadUrl checks for null.
 */
package com.teltavel.activity;

import AB.AdvertisingIdInfo;
import AB.AdvertisingIds;
import AB.NullChecks;
import AB.ResultFailure;
import AB.Results;
import AB.StringChecks;
import AB.StringOps;
import AB.WebViewActivityCompanion;
import AB.WebViewTask;
import AB.WindowUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Keep;

/**
 * A simple WebView activity that shows url.
 */
@Keep
public final class MyWebViewActivity extends Activity {

    /**
     * Name under which MyJsBridge is exposed to page scripts; onDestroy removes the bridge by this
     * same name, so the two uses must match.
     */
    private static final String JAVASCRIPT_BRIDGE_NAME = "video_ai";
    /**
     * An id equal to this value, ignoring case, is treated as unusable, just like a missing id.
     */
    private static final String PRIVACY_PRESERVING_ADVERTISING_IDENTIFIER = "00000000-0000-0000-0000-000000000000";
    /**
     * Null until onCreate builds the view, and null again after onDestroy or when onCreate
     * finishes early.
     */
    private WebView webView;
    public static final String KEY_URL_EXTRA = "url";
    public static final WebViewActivityCompanion Companion = new WebViewActivityCompanion();

    /**
     * Static forwarders let code outside the class reach the private task methods, with the
     * activity passed explicitly.
     */
    public static void runLoadUrl(MyWebViewActivity activity, String url) {
        loadUrlTask(activity, url);
    }

    public static void runFetchAdvertisingId(MyWebViewActivity activity, String originalUrl) {
        fetchAdvertisingIdThenLoadTask(activity, originalUrl);
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    @Override // android.app.Activity
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);


        WindowUtils.setDecorFitsSystemWindows(getWindow(), false);

        String stringExtra = getIntent().getStringExtra(KEY_URL_EXTRA);
        // A missing or blank URL finishes at once; the return keeps webView null, which both
        // loadUrl and onDestroy tolerate.
        if (stringExtra == null || StringChecks.isBlank(stringExtra)) {
            finish();
            return;
        }
        WebView webView = new WebView(getApplicationContext());
        this.webView = webView;
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // The bridge holds this activity, so page scripts can finish it or start intents through
        // it.
        webView.addJavascriptInterface(new MyJsBridge(this), JAVASCRIPT_BRIDGE_NAME);
        webView.setBackgroundColor(-16777216);
        // Loading is deferred, so the WebView stays empty until the id lookup completes.
        fetchAdvertisingIdThenLoad(stringExtra);
        setContentView(webView);
    }

    private void fetchAdvertisingIdThenLoad(String finalUrl) {
        new Thread(new WebViewTask(this, finalUrl, 0)).start();
    }

    // Replaces {gaid} in the URL with the advertising id; finishes when no usable id is available.
    private static void fetchAdvertisingIdThenLoadTask(MyWebViewActivity activity, String originalUrl) {
        Object result;
        try {
            AdvertisingIdInfo info = AdvertisingIds.getInfo(activity);
            String id = info.id;
            result = id;
            // Any of these turns the result into null and ends in finish(): a null or blank id,
            // the limit-ad-tracking flag, or the constant above.
            if (result == null || info.limitAdTracking || StringChecks.isBlank(id)
                    || id.equalsIgnoreCase(PRIVACY_PRESERVING_ADVERTISING_IDENTIFIER)) {
                result = null;
            }
        } catch (Throwable e) {
            // Wrapping the throwable keeps a failure distinct from the id string until the check
            // below.
            result = Results.failure(e);
        }
        // Both the failure and the rejected cases collapse to null here, so a thrown lookup
        // exception also finishes the activity.
        String advertisingId = (String) (!(result instanceof ResultFailure) ? result : null);
        if (advertisingId == null) {
            activity.finish();
        } else {
            String finalUrl = StringOps.replaceAll(originalUrl, "{gaid}", advertisingId);
            // The load goes back to the UI thread because the WebView must be used on the thread
            // that created it.
            activity.runOnUiThread(new WebViewTask(activity, finalUrl, 1));
        }
    }

    private static void loadUrlTask(MyWebViewActivity activity, String finalUrl) {
        activity.loadUrl(finalUrl);
    }

    /**
     * The null check turns a load that arrives after onDestroy into a no-op.
     */
    private void loadUrl(String finalUrl) {
        WebView webView = this.webView;
        if (webView != null) {
            webView.loadUrl(finalUrl);
        }
    }


    @Override // android.app.Activity
    public void onDestroy() {
        WebView webView = this.webView;
        if (webView != null) {
            // The WebView is detached from its parent before it is destroyed.
            ViewParent parent = webView.getParent();
            ViewGroup viewGroup = parent instanceof ViewGroup ? (ViewGroup) parent : null;
            if (viewGroup != null) {
                viewGroup.removeView(webView);
            }
            webView.stopLoading();
            webView.loadUrl("about:blank");
            // Removing the bridge stops any script still running from calling into the finishing
            // activity.
            webView.removeJavascriptInterface(JAVASCRIPT_BRIDGE_NAME);
            webView.destroy();
        }
        // Clearing the field makes any later loadUrl call do nothing.
        this.webView = null;
        super.onDestroy();
    }

    @Keep
    public static final class MyJsBridge {
        private final Activity activity;

        public MyJsBridge(Activity activity) {
            NullChecks.checkParameterNotNull(activity, "activity");
            this.activity = activity;
        }

        @JavascriptInterface
        public final void openBrowser(String url) {
            NullChecks.checkParameterNotNull(url, "url");
            try {
                Intent parseUri;
                // URLs beginning with "intent" are parsed as full intent URIs; anything else
                // becomes a plain VIEW intent on the parsed Uri.
                if (StringOps.startsWith(url, "intent", false)) {
                    parseUri = Intent.parseUri(url, 1);
                } else {
                    parseUri = new Intent("android.intent.action.VIEW", Uri.parse(url));
                }
                if (parseUri != null) {
                    // Adding BROWSABLE and clearing component and selector leaves resolution to
                    // activities that accept browsable intents, and masking out the grant flags
                    // keeps the intent from passing URI permissions.
                    parseUri.addCategory("android.intent.category.BROWSABLE");
                    parseUri.setComponent(null);
                    parseUri.setSelector(null);
                    parseUri.setFlags(parseUri.getFlags()
                            & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                    parseUri.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.activity.startActivity(parseUri);
                }
            } catch (Throwable e) {
                // A malformed URI or a missing handler is caught here, and the wrapped failure is
                // discarded, so the page gets no error.
                Results.failure(e);
            }
        }

        @JavascriptInterface
        public final void close() {
            this.activity.finish();
        }
    }
}
