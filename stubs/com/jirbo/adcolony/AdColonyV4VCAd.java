package com.jirbo.adcolony;

import android.util.Log;

import standin.Sdk;

/**
 * Stand-in for AdColony's reward video (an ad service): plays on the main looper.
 */
public class AdColonyV4VCAd extends AdColonyAd {
    private final String zoneId;
    private AdColonyAdListener listener;

    public AdColonyV4VCAd(String zoneId) {
        this.zoneId = zoneId;
    }

    public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
        this.listener = listener;
        return this;
    }

    public int getAvailableViews() {
        // Fixed at 1 or 0 here, unlike AdColony, which reports the zone's remaining views.
        return AdColony.zones.contains(zoneId) ? 1 : 0;
    }

    public boolean isReady() {
        return AdColony.zones.contains(zoneId);
    }

    public void show() {
        final AdColonyV4VCAd ad = this;
        Sdk.post(new Runnable() {
            public void run() {
                if (!AdColony.failing) {
                    listener.onAdColonyAdStarted(ad);
                    Log.i(AdColony.TAG, "video played: " + zoneId);
                    shown = true;
                }
                listener.onAdColonyAdAttemptFinished(ad);
            }
        });
    }
}
