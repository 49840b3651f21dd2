// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), not served on Maven
// Central: keeps the user id, the user properties and the logged events in memory, and holds the
// application context the Firebase libraries take from their start-up provider.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    public static Context applicationContext;

    public String userId;
    public final Map<String, String> userProperties = new HashMap<>();
    public final List<Pair<String, Bundle>> events = new ArrayList<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null || applicationContext != context.getApplicationContext()) {
            applicationContext = context.getApplicationContext();
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }

    public void logEvent(String name, Bundle params) {
        events.add(Pair.create(name, params));
    }
}
