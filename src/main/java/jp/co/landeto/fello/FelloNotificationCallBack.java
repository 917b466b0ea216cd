/*
 * Receives callbacks from the konect notification SDK and only writes one debug log line per
 * event; no id, message or extra payload is read.
 */
package jp.co.landeto.fello;

import android.util.Log;

import com.unicon_ltd.konect.sdk.IKonectNotificationsCallback;

import org.json.JSONObject;

public class FelloNotificationCallBack implements IKonectNotificationsCallback
{
    /**
     * SDK初期化・ユーザー登録処理が完了した際に呼び出される
     */
    public void onReady()
    {
        // Every method here uses the log tag "notification", so all SDK events can be filtered
        // together.
        Log.d("notification", "SDK初期化・ユーザー登録処理が完了");

    }

    /**
     * 通知を検知した際に呼ばれるメソッド
     */
    public void onNotification(
            String id,
            String message,
            JSONObject extra,
            boolean isRemoteNotification,
            boolean isBackground) {
        Log.d("notification", "通知を検知");
    }

    /**
     * 通知から起動を検知した際に呼ばれるメソッド
     */
    @Override
    public void onLaunchFromNotification(String id, String message, JSONObject extra)
    {
        Log.d("notification", "通知からの起動を検知");
    }

    /**
     * お知らせから起動を検知した際に呼ばれるメソッド
     */
    @Override
    public void onLaunchFromMessage(String id, String message, JSONObject extra)
    {
        Log.d("notification", "お知らせからの起動を検知");

    }

    /**
     * お知らせのリストに登録されている情報を最新化した際に呼び出される
     */
    @Override
    public void onUpdateMessages()
    {
        Log.d("notification", "お知らせ一覧が更新完了");
    }
}
