// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which needs Google Play
// services: one instance per process that keeps the name of every logged event, in order, in events.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public final List<String> events = Collections.synchronizedList(new ArrayList<>());

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Keeps only the name and drops params, which Firebase logs with the event.
     */
    public void logEvent(String name, Bundle params) {
        events.add(name);
    }
}
