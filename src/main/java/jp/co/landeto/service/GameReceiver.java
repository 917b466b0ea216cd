/*
 * Schedules and delivers local notifications. setLocalNotifyAlarm sets an RTC_WAKEUP alarm whose
 * broadcast comes back to onReceive with the message as an extra. onReceive posts a notification
 * that opens AppActivity when tapped. The two halves share only the EXTRA_MESSAGE key.
 */
package jp.co.landeto.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.landeto.blackcatmagi.R;

import org.cocos2dx.cpp.AppActivity;

/**
 * Local notifications: an alarm set by the game posts a notification whose tap opens the game.
 */
public class GameReceiver extends BroadcastReceiver {

	private static final String EXTRA_MESSAGE = "message";
	private static final int NOTIFICATION_ID = 1;

	/**
	 * @param time milliseconds since the epoch; each time gets its own alarm
	 */
	public static void setLocalNotifyAlarm(Context context, String message, long time) {
		Intent intent = new Intent(context, GameReceiver.class);
		intent.putExtra(EXTRA_MESSAGE, message);
		// The request code is the time in whole seconds, so alarms at different seconds get
		// separate PendingIntents. A second call for the same second replaces the earlier message
		// through FLAG_UPDATE_CURRENT; e.g. 1500000000999 ms gives code 1500000000.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) (time / 1000), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent launch = new Intent(context, AppActivity.class);
		// A receiver's Context is not an activity, so the launch needs NEW_TASK.
		launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launch,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.notify_icon)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(intent.getStringExtra(EXTRA_MESSAGE))
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// With one fixed id, a newer notification replaces one still shown instead of stacking.
		manager.notify(NOTIFICATION_ID, notification);
	}
}
