package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Google Analytics' tracker (an analytics service): logs each hit's fields.
 */
public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> fields = new TreeMap<String, String>(hit);
        if (screenName != null) {
            fields.put("screen", screenName);
        }
        // Only logs; the real tracker queues the hit for upload to Google Analytics.
        Log.i("GoogleAnalytics", "hit " + trackingId + " " + fields);
    }
}
