package com.unicon_ltd.konect.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONObject;

import standin.Sdk;

/**
 * Stand-in for Fello / Konect push notifications (a push service): ready after setup; a launch
 * intent from one of its notifications or messages is reported once.
 */
public class KonectNotificationsAPI {
    private static final String TAG = "Konect";
    /** Extras that the SDK's notifications and messages put in the intent they open. */
    public static final String EXTRA_NOTIFICATION_ID = "konect_notification_id";
    public static final String EXTRA_MESSAGE_ID = "konect_message_id";
    public static final String EXTRA_MESSAGE = "konect_message";

    private static IKonectNotificationsCallback callback;

    public static void initialize(Context context, IKonectNotificationsCallback notificationsCallback) {
        callback = notificationsCallback;
    }

    public static void setupNotifications() {
        Sdk.post(new Runnable() {
            public void run() {
                Log.i(TAG, "ready");
                callback.onReady();
            }
        });
    }

    public static void processIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String message = intent.getStringExtra(EXTRA_MESSAGE);
        if (intent.hasExtra(EXTRA_NOTIFICATION_ID)) {
            String id = intent.getStringExtra(EXTRA_NOTIFICATION_ID);
            intent.removeExtra(EXTRA_NOTIFICATION_ID);
            Log.i(TAG, "launch from notification " + id + ": " + message);
            callback.onLaunchFromNotification(id, message, new JSONObject());
        } else if (intent.hasExtra(EXTRA_MESSAGE_ID)) {
            String id = intent.getStringExtra(EXTRA_MESSAGE_ID);
            intent.removeExtra(EXTRA_MESSAGE_ID);
            Log.i(TAG, "launch from message " + id + ": " + message);
            callback.onLaunchFromMessage(id, message, new JSONObject());
        }
    }
}
