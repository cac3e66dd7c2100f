/*
 * Custom view that shows a remotely configured icon ad and opens its target URL in
 * MyWebViewActivity when tapped. The constructor decodes the "golden_egg" remote-config string
 * into an AdConfig; when it has a non-blank icon URL, it starts a download thread and installs a
 * click listener. downloadImageTask fetches the bytes and posts them back to the view, where
 * decodeImage prefers an animated drawable on API 28 and above and falls back to a bitmap. onDraw
 * stretches whichever image is present to the view's size, and analytics events are logged on
 * attach and on click.
 */
package com.teltavel.widget;

import AB.AppHolder;
import AB.Closeables;
import AB.ConstructorMarker;
import AB.ImageAdViewCompanion;
import AB.JsonDecoder;
import AB.NullChecks;
import AB.RemoteConfigs;
import AB.ResultFailure;
import AB.Results;
import AB.StreamUtils;
import AB.StringChecks;
import AB.ViewTask;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Keep;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.teltavel.activity.MyWebViewActivity;
import com.teltavel.ad.goldenegg.AdConfig;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;

@Keep
public final class ImageAdView extends View {

    @Deprecated
    public static final String EVENT_CLICKED = "Icon_ad_homepage__clicked";
    @Deprecated
    public static final String EVENT_SHOWN = "Icon_ad_homepage__shown";
    private static final ImageAdViewCompanion Companion = new ImageAdViewCompanion();
    /**
     * After decodeImage at most one of these two fields is set, and onDraw checks animatedDrawable
     * first.
     */
    private Bitmap bitmap;
    private Drawable animatedDrawable;

    public ImageAdView(Context context) {
        this(context, null, 0, 6, null);
    }

    public ImageAdView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public ImageAdView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, ConstructorMarker marker) {
        // Mask bits pick defaults: bit 2 forces null attributes and bit 4 forces defStyleAttr 0,
        // so the one-argument constructor's mask 6 sets both.
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }


    public ImageAdView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);

        Object parsed;
        try {
            JsonDecoder decoder = new JsonDecoder();
            String remoteConfigValue;
            // Without the app holder, the decoder still runs, but on an empty JSON object instead
            // of the remote value.
            if (AppHolder.app != null) {
                remoteConfigValue = RemoteConfigs.getInstance().getString("golden_egg");
            } else {
                // Fall back to an empty config when not initialized
                remoteConfigValue = "{}";
            }
            parsed = (AdConfig) decoder.decode(AdConfig.class, remoteConfigValue);
        } catch (Throwable e) {
            parsed = Results.failure(e);
        }
        // A decode failure leaves adConfig null, so the view never loads an image and has no click
        // listener.
        AdConfig adConfig = (AdConfig) (parsed instanceof ResultFailure ? null : parsed);
        if (adConfig != null) {
            String iconUrl = adConfig.getIconUrl();
            if (iconUrl != null && !StringChecks.isBlank(iconUrl)) {
                downloadImage(iconUrl);
                setOnClickListener(view -> {
                    Intent intent = new Intent(context, MyWebViewActivity.class);
                    // The target URL is passed through unchecked; MyWebViewActivity finishes
                    // itself if it is null or blank.
                    intent.putExtra(MyWebViewActivity.KEY_URL_EXTRA, adConfig.getTargetUrl());
                    context.startActivity(intent);
                    reportEvent("Icon_ad_homepage__clicked");
                });
            }
        }
    }

    public static void runDecodeImage(ImageAdView view, byte[] bytes) {
        decodeImageTask(view, bytes);
    }

    public static void runDownloadImage(ImageAdView view, String imageUrl) {
        downloadImageTask(view, imageUrl);
    }

    private void downloadImage(String imageUrl) {
        new Thread(new ViewTask(this, 16, imageUrl)).start();
    }

    // Downloads the image on a background thread and decodes it on the UI thread.
    private static void downloadImageTask(ImageAdView view, String imageUrl) {
        Object result;
        try {
            URLConnection connection = new URL(imageUrl).openConnection();
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            try {
                result = StreamUtils.readBytes(inputStream);
            } catch (Throwable e) {
                // On a read failure the stream is closed with the exception attached, then
                // rethrown into the outer catch, which wraps it as a failure.
                Closeables.closeFinally(inputStream, e);
                throw e;
            }
            Closeables.closeFinally(inputStream, null);
        } catch (Throwable e) {
            result = Results.failure(e);
        }
        byte[] bytes = (byte[]) (!(result instanceof ResultFailure) ? result : null);
        // Failed or empty downloads are dropped silently, so the view stays blank.
        if (bytes != null && bytes.length != 0) {
            // Decoding is posted back to the view's thread because decodeImage changes drawing
            // state and calls requestLayout and invalidate.
            view.post(new ViewTask(view, 15, bytes));
        }
    }

    private static void decodeImageTask(ImageAdView view, byte[] bytes) {
        view.decodeImage(bytes);
    }

    private void decodeImage(byte[] bytes) {
        // Both fields are cleared first so an earlier image cannot survive a new decode.
        this.animatedDrawable = null;
        this.bitmap = null;
        // ImageDecoder needs API 28; on older devices only BitmapFactory is tried.
        if (Build.VERSION.SDK_INT >= 28) {
            this.animatedDrawable = decodeAnimatedDrawable(bytes);
        }
        if (this.animatedDrawable == null) {
            // If this decode also fails, both fields stay null and onDraw draws nothing.
            this.bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        requestLayout();
        invalidate();
    }

    private Drawable decodeAnimatedDrawable(byte[] bytes) {
        Object decoded;
        try {
            decoded = ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(bytes)));
        } catch (Throwable e) {
            decoded = Results.failure(e);
        }
        Drawable drawable = (Drawable) (decoded instanceof ResultFailure ? null : decoded);
        if (drawable == null) {
            return null;
        }

        // Setting this view as the callback routes animation frame invalidations here;
        // verifyDrawable must accept the drawable for those redraws to happen.
        drawable.setCallback(this);
        AnimatedImageDrawable animatedImageDrawable = drawable instanceof AnimatedImageDrawable ? (AnimatedImageDrawable) drawable : null;
        if (animatedImageDrawable != null) {
            // Only animated images are started; a static drawable is just drawn as is.
            animatedImageDrawable.start();
        }
        return drawable;
    }


    @Override // android.view.View
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The shown event is logged on every attach, so a view that is detached and reattached
        // logs it again.
        reportEvent("Icon_ad_homepage__shown");
    }

    private void reportEvent(String eventName) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        firebaseAnalytics.logEvent(eventName, null);
    }

    @Override // android.view.View
    public void onDraw(Canvas canvas) {
        NullChecks.checkParameterNotNull(canvas, "canvas");
        Drawable drawable = this.animatedDrawable;
        Bitmap bitmap = this.bitmap;
        if (drawable != null) {
            drawScaledDrawable(canvas, drawable);
        } else if (bitmap != null) {
            drawScaledBitmap(canvas, bitmap);
        }
    }

    @Override // android.view.View
    public boolean verifyDrawable(Drawable drawable) {
        NullChecks.checkParameterNotNull(drawable, "who");
        // Accepting animatedDrawable lets its invalidation requests redraw this view.
        return drawable == this.animatedDrawable || super.verifyDrawable(drawable);
    }

    private void drawScaledDrawable(Canvas canvas, Drawable drawable) {
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        // A missing intrinsic size, which is reported as zero or negative, skips drawing and
        // avoids dividing by zero below.
        if (intrinsicWidth <= 0 || intrinsicHeight <= 0) {
            return;
        }
        drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
        canvas.save();
        // Each axis is scaled separately, ignoring aspect ratio: a 100x50 drawable in a 200x200
        // view scales by 2 horizontally and 4 vertically.
        canvas.scale((float) getWidth() / intrinsicWidth, (float) getHeight() / intrinsicHeight);
        drawable.draw(canvas);
        canvas.restore();
    }

    private void drawScaledBitmap(Canvas canvas, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        canvas.save();
        // Bitmaps are stretched the same way; a 50x50 bitmap in a 150x100 view scales by 3 and 2.
        canvas.scale((float) getWidth() / width, (float) getHeight() / height);
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
        canvas.restore();
    }
}
