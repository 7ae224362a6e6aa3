// Stand-in for Google Analytics (play-services-analytics-impl, not served): keeps the tracker's
// own parameters (set/get) and accepts hits; send() merges them and drops the hit.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final Map<String, String> params = new HashMap<>();

    Tracker() {}

    public synchronized void set(String key, String value) {
        if (key != null) params.put(key, value);
    }

    public synchronized String get(String key) {
        return params.get(key);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> merged;
        synchronized (this) {
            merged = new HashMap<>(params);
        }
        if (hit != null) merged.putAll(hit);
        Log.d("GoogleAnalytics", "hit not sent: " + merged);
    }
}
