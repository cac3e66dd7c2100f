/*
 * Shows the URL from the launching intent's extra in a full-window, JavaScript-enabled WebView,
 * loading it straight away with no placeholder substitution and no script bridge. onDestroy
 * detaches and destroys the WebView and clears the field.
 */
package com.teltavel.activity;

import AB.StringChecks;
import AB.WebViewAdActivityCompanion;
import AB.WindowUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Keep;

/**
 * A simple WebView activity that shows url.
 */
@Keep
public final class MyWebViewAdActivity extends Activity {

    private WebView webView;
    public static final String KEY_URL_EXTRA = "url";
    public static final WebViewAdActivityCompanion Companion = new WebViewAdActivityCompanion();


    @SuppressLint({"SetJavaScriptEnabled"})
    @Override // android.app.Activity
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        WindowUtils.setDecorFitsSystemWindows(getWindow(), false);

        String stringExtra = getIntent().getStringExtra(KEY_URL_EXTRA);
        // A missing or blank URL finishes before any WebView exists, so onDestroy finds webView
        // null and skips teardown.
        if (stringExtra == null || StringChecks.isBlank(stringExtra)) {
            finish();
            return;
        }
        WebView webView = new WebView(getApplicationContext());
        this.webView = webView;
        // A plain WebViewClient keeps navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(-16777216);
        webView.loadUrl(stringExtra);
        setContentView(webView);
    }


    @Override // android.app.Activity
    public void onDestroy() {
        WebView webView = this.webView;
        if (webView != null) {
            ViewParent parent = webView.getParent();
            ViewGroup viewGroup = parent instanceof ViewGroup ? (ViewGroup) parent : null;
            if (viewGroup != null) {
                viewGroup.removeView(webView);
            }
            // The view stops loading and switches to a blank page before destroy; there is no
            // bridge to remove here.
            webView.stopLoading();
            webView.loadUrl("about:blank");
            webView.destroy();
        }
        this.webView = null;
        super.onDestroy();
    }

}
