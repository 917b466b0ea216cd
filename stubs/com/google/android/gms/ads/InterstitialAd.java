package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import standin.Sdk;

/**
 * Stand-in for AdMob's interstitial (an ad service): a load answers on the main looper; a shown
 * ad is closed by the user at once.
 */
public class InterstitialAd {
    private static final String TAG = "InterstitialAd";

    /** Set by a test alone: every load fails with no fill. */
    public static boolean failLoading;

    private AdListener listener = new AdListener();
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        Sdk.post(new Runnable() {
            public void run() {
                if (failLoading) {
                    Log.i(TAG, "load failed: " + adUnitId);
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                } else {
                    Log.i(TAG, "loaded: " + adUnitId);
                    loaded = true;
                    listener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        Log.i(TAG, "shown: " + adUnitId);
        Sdk.post(new Runnable() {
            public void run() {
                Log.i(TAG, "closed: " + adUnitId);
                listener.onAdClosed();
            }
        });
    }
}
