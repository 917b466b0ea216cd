package com.unicon_ltd.konect.sdk;

import org.json.JSONObject;

/**
 * Stand-in for Fello / Konect push notifications (a push service): what the SDK reports.
 */
public interface IKonectNotificationsCallback {
    void onReady();

    void onLaunchFromNotification(String id, String message, JSONObject extra);

    void onLaunchFromMessage(String id, String message, JSONObject extra);

    void onUpdateMessages();
}
