package jp.co.CAReward_Ack;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for CAReward (an ad service's install report): logs the launch report.
 */
public class CARController {
    public static String appkey;
    public static String cid;
    public static String pid;
    public static String cpi;
    public static boolean mcwait;
    public static int nor;

    public static void notifyAppLaunch(Context context, Intent intent) {
        // Only logs the fields; the real call sends the launch report to the ad network.
        Log.i("CAReward", "launch reported: appkey=" + appkey + " cid=" + cid + " pid=" + pid + " cpi=" + cpi
                + " nor=" + nor + " mcwait=" + mcwait);
    }
}
