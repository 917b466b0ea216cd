package jp.co.imobile.sdkads.android.cocos2dx;

import android.util.Log;

import jp.co.imobile.sdkads.android.ImobileSdkAd;

/**
 * Stand-in for i-mobile's cocos2d-x module (an ad service): relays a spot's events to the game,
 * which here means logging them.
 */
public class Module {
    private static final String TAG = "ImobileModule";

    public static void onAdReadyCompleted(String spotId) {
        Log.i(TAG, "onAdReadyCompleted " + spotId);
    }

    public static void onAdShowCompleted(String spotId) {
        Log.i(TAG, "onAdShowCompleted " + spotId);
    }

    public static void onAdCliclkCompleted(String spotId) {
        Log.i(TAG, "onAdCliclkCompleted " + spotId);
    }

    public static void onAdCloseCompleted(String spotId) {
        Log.i(TAG, "onAdCloseCompleted " + spotId);
    }

    public static void onFailed(String spotId, String reason) {
        Log.i(TAG, "onFailed " + spotId + " " + reason);
    }

    public static void stop(String spotId) {
        ImobileSdkAd.stop(spotId);
    }
}
