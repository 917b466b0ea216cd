/*
 * Each call logs and then posts a success callback through Sdk.post; no failure callback is ever
 * called, and onTriggerClick ignores its activity and secret key.
 */
package com.amoad.amoadsdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.amoad.amoadsdk.video.APVideoListener;
import com.amoad.amoadsdk.video.APVideoLoadTriggerListener;
import com.amoad.amoadsdk.video.APVideoOnTriggerClickListener;
import com.amoad.amoadsdk.video.APVideoPrepareAdListener;
import com.amoad.amoadsdk.video.APVideoReward;
import com.amoad.amoadsdk.video.APVideoTrigger;

import java.security.SecureRandom;

import standin.Sdk;

/**
 * Stand-in for AMoAd's video reward SDK (an ad service): each step succeeds on the main looper,
 * and a clicked trigger plays its video and judges the reward.
 */
public class AMoAdSdk {
    private static final String TAG = "AMoAdSdk";
    private static final String ID_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();

    public static void initVideoAd(Context context, String appKey, final APVideoListener listener) {
        Log.i(TAG, "initVideoAd " + appKey);
        Sdk.post(new Runnable() {
            public void run() {
                listener.onSuccess();
            }
        });
    }

    public static void prepareAdDelegate(final APVideoPrepareAdListener listener) {
        Log.i(TAG, "prepareAdDelegate");
        Sdk.post(new Runnable() {
            public void run() {
                listener.onSuccess();
            }
        });
    }

    public static void loadTrigger(final String triggerKey, final APVideoLoadTriggerListener listener) {
        Log.i(TAG, "loadTrigger " + triggerKey);
        Sdk.post(new Runnable() {
            public void run() {
                listener.onLoadTrigger(new APVideoTrigger(triggerKey));
            }
        });
    }

    public static String createRegisteredUserId(int length) {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < length; i++) {
            id.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
        }
        return id.toString();
    }

    public static void onTriggerClick(Activity activity, final APVideoTrigger trigger, final String userId,
            String secretKey, final APVideoOnTriggerClickListener listener) {
        Log.i(TAG, "video played: trigger " + trigger.triggerKey + ", user " + userId);
        Sdk.post(new Runnable() {
            public void run() {
                APVideoReward reward = new APVideoReward();
                reward.rewardAmount = "";
                listener.onCompletedRewardJudge(reward);
            }
        });
    }
}
