package com.jirbo.adcolony;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.Sdk;

/**
 * Stand-in for AdColony (an ad service): the configured zones have a V4VC video ready.
 */
public class AdColony {
    static final String TAG = "AdColony";

    /** Set by a test alone: a video that is shown fails to play. */
    public static boolean failing;

    static final Set<String> zones = new HashSet<String>();
    private static final List<AdColonyAdAvailabilityListener> listeners = new ArrayList<AdColonyAdAvailabilityListener>();

    public static void configure(Activity activity, String clientOptions, String appId, final String... zoneIds) {
        Log.i(TAG, "configure " + appId);
        Sdk.post(new Runnable() {
            public void run() {
                for (String zone : zoneIds) {
                    zones.add(zone);
                    for (AdColonyAdAvailabilityListener listener : listeners) {
                        listener.onAdColonyAdAvailabilityChange(true, zone);
                    }
                }
            }
        });
    }

    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        listeners.add(listener);
    }

    public static void resume(Activity activity) {
        Log.i(TAG, "resume");
    }

    public static void pause() {
        Log.i(TAG, "pause");
    }
}
