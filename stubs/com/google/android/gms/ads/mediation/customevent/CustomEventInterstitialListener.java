package com.google.android.gms.ads.mediation.customevent;

/**
 * Stand-in for AdMob mediation (an ad service): what a custom event reports to AdMob.
 */
public interface CustomEventInterstitialListener {
    void onAdLoaded();

    void onAdFailedToLoad(int errorCode);

    void onAdOpened();

    void onAdClicked();

    void onAdClosed();

    void onAdLeftApplication();
}
