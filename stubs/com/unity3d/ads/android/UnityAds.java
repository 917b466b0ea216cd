package com.unity3d.ads.android;

import android.app.Activity;
import android.util.Log;

import standin.Sdk;

/**
 * Stand-in for Unity Ads (an ad service): the fetch completes after init; a shown video plays to
 * its end, reported to the listener set last.
 */
public class UnityAds {
    private static final String TAG = "UnityAds";
    private static final String ITEM_KEY = "rewardedVideo";

    /** Set by a test alone: the user skips each video. */
    public static boolean skipping;

    private static IUnityAdsListener listener;
    private static boolean fetched;

    public static void init(Activity activity, String gameId, IUnityAdsListener initListener) {
        Log.i(TAG, "init " + gameId);
        listener = initListener;
        Sdk.post(new Runnable() {
            public void run() {
                fetched = true;
                if (listener != null) {
                    listener.onFetchCompleted();
                }
            }
        });
    }

    public static void changeActivity(Activity activity) {
    }

    public static void setListener(IUnityAdsListener newListener) {
        listener = newListener;
    }

    public static boolean canShow() {
        return fetched;
    }

    public static boolean show() {
        if (!fetched) {
            return false;
        }
        final IUnityAdsListener shownTo = listener;
        Sdk.post(new Runnable() {
            public void run() {
                shownTo.onShow();
                shownTo.onVideoStarted();
                Log.i(TAG, skipping ? "video skipped" : "video completed");
                shownTo.onVideoCompleted(ITEM_KEY, skipping);
                shownTo.onHide();
            }
        });
        return true;
    }
}
