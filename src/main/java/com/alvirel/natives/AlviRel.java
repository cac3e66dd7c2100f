/*
 * Loads the native library "alvirel" and declares methods whose bodies live in it: two header
 * calls that take a number and a string map, a five-string signing call that returns a string, and
 * hooks for activity lifecycle events.
 */
package com.alvirel.natives;

import AB.AlviRelCompanion;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Keep;

import java.util.HashMap;

@Keep
public final class AlviRel {
    public static final AlviRelCompanion Companion = new AlviRelCompanion();

    public static final int $stable = 0;

    static {
        // Runs once when the class is initialized, before any native method here can be called; if
        // the library cannot be found, loading fails with UnsatisfiedLinkError.
        System.loadLibrary("alvirel");
    }

    public final native void getHeadersV1(long value, HashMap<String, String> headers);

    public final native void getHeadersV2(
            long value,
            HashMap<String, String> headers,
            String url,
            String device
    );

    public final native String nativeSign(
            String first,
            String second,
            String third,
            String fourth,
            String fifth
    );

    public final native void onAttached();

    public final native void onCreate(Activity activity, Bundle bundle);

    public final native void onCreateVM(Object obj);

    public final native void onNav(Object obj);

    public final native void onPause(Activity activity);

    public final native void onResume(Activity activity);

    public final native void onStart(Activity activity);
}
