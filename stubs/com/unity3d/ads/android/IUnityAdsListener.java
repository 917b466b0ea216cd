package com.unity3d.ads.android;

/**
 * Stand-in for Unity Ads (an ad service).
 */
public interface IUnityAdsListener {
    void onShow();

    void onHide();

    void onVideoStarted();

    void onVideoCompleted(String itemKey, boolean skipped);

    void onFetchCompleted();

    void onFetchFailed();
}
