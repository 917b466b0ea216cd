package jp.co.imobile.sdkads.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import standin.Sdk;

/**
 * Stand-in for i-mobile's full-screen ads (an ad service): a registered spot is ready once
 * started; showing it opens a popup whose close is reported.
 */
public class ImobileSdkAd {
    private static final String TAG = "ImobileSdkAd";

    private static final Set<String> spots = new HashSet<String>();
    private static final Set<String> ready = new HashSet<String>();
    private static final Map<String, ImobileSdkAdListener> listeners = new HashMap<String, ImobileSdkAdListener>();

    public static void registerSpotFullScreen(Activity activity, String publisherId, String mediaId, String spotId) {
        Log.i(TAG, "registered spot " + spotId + " (publisher " + publisherId + ", media " + mediaId + ")");
        spots.add(spotId);
    }

    public static void setImobileSdkAdListener(String spotId, ImobileSdkAdListener listener) {
        listeners.put(spotId, listener);
    }

    public static void start(final String spotId) {
        // Marks a registered spot ready on a later main-looper turn without fetching anything,
        // while i-mobile loads the ad from its servers before reporting ready.
        Sdk.post(new Runnable() {
            public void run() {
                if (spots.contains(spotId) && ready.add(spotId)) {
                    Log.i(TAG, "spot ready " + spotId);
                    listener(spotId).onAdReadyCompleted();
                }
            }
        });
    }

    public static void stop(String spotId) {
        Log.i(TAG, "spot stopped " + spotId);
        ready.remove(spotId);
    }

    public static void showAd(Activity activity, final String spotId) {
        if (!ready.contains(spotId)) {
            final FailNotificationReason reason = spots.contains(spotId)
                    ? FailNotificationReason.AD_NOT_READY : FailNotificationReason.PARAM;
            Log.i(TAG, "show failed " + spotId + ": " + reason);
            Sdk.post(new Runnable() {
                public void run() {
                    listener(spotId).onFailed(reason);
                }
            });
            return;
        }
        // A small dialog with text and a close button takes the place of i-mobile's full-screen ad
        // creative.
        final Dialog popup = new Dialog(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(activity);
        text.setText("i-mobile ad");
        layout.addView(text);
        Button close = new Button(activity);
        close.setText("×");
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        layout.addView(close);
        popup.setContentView(layout);
        popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                Log.i(TAG, "popup closed " + spotId);
                listener(spotId).onAdCloseCompleted();
            }
        });
        popup.show();
        Log.i(TAG, "popup shown " + spotId);
        Sdk.post(new Runnable() {
            public void run() {
                listener(spotId).onAdShowCompleted();
            }
        });
    }

    public static void activityDestory() {
        Log.i(TAG, "spots dropped");
        spots.clear();
        ready.clear();
        listeners.clear();
    }

    private static ImobileSdkAdListener listener(String spotId) {
        ImobileSdkAdListener listener = listeners.get(spotId);
        return listener != null ? listener : new ImobileSdkAdListener();
    }
}
