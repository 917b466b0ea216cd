package com.google.android.gms.ads;

/**
 * Stand-in for AdMob (an ad service): ad events, empty until overridden.
 */
public class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
