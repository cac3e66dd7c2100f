// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which needs Google Play
// services: one instance per process whose client keeps every logged event where a test can read it.
package com.google.firebase.analytics;

import AB.AnalyticsClient;

import android.content.Context;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public final AnalyticsClient a = new AnalyticsClient();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
