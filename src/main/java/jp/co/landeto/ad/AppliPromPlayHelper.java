/*
 * Drives a three-stage setup of the AMoAd video reward SDK, each stage posted 3 seconds later on a
 * Handler. init starts the SDK, and its success calls prepare; prepare's success sets the prepared
 * flag and calls load, which stores the trigger. Any failure logs the message and retries the same
 * stage after another 3 seconds, with no limit. show opens the ad only when isReady finds both the
 * flag and a trigger.
 */
package jp.co.landeto.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.amoad.amoadsdk.AMoAdSdk;
import com.amoad.amoadsdk.video.APVideoListener;
import com.amoad.amoadsdk.video.APVideoLoadTriggerListener;
import com.amoad.amoadsdk.video.APVideoOnTriggerClickListener;
import com.amoad.amoadsdk.video.APVideoPrepareAdListener;
import com.amoad.amoadsdk.video.APVideoReward;
import com.amoad.amoadsdk.video.APVideoTrigger;

import jp.co.landeto.blackcatmagi.R;

public class AppliPromPlayHelper {

	public interface AppliPromPlayListener {

		void onCompletedRewardJudge(APVideoReward reward);

		void onFailedToViewdAd(String errMsg);

		void onNotPrepared();

	}

	private static String TAG = "AppliPromPlayHelper";

	private static int MAX_LOAD_TRY = 10;

	private APVideoTrigger apvTrigger;

	private boolean prepared = false;

	/**
	 * Bound to the looper of the thread that constructs this helper, so every delayed stage and
	 * retry runs on that thread.
	 */
	private Handler handler = new Handler();

	public void init(final Context context) {
		// A new init clears the flag, so isReady stays false until prepare succeeds again, even if
		// a trigger from earlier is still held.
		prepared = false;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				AMoAdSdk.initVideoAd(context,
						context.getString(R.string.applipr_play_app_key),
						new APVideoListener() {
							@Override
							public void onSuccess() {
								prepare(context);
							}

							@Override
							public void onFailure(String errMsg) {
								Log.e(TAG, errMsg);
								init(context);
							}
						});
			}
		}, 3000);
	}

	public void prepare(final Context context) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				AMoAdSdk.prepareAdDelegate(new APVideoPrepareAdListener() {
					@Override
					public void onSuccess() {
						prepared = true;
						load(context);
					}

					@Override
					public void onFailure(String errMsg) {
						Log.e(TAG, errMsg);
						prepare(context);
					}
				});
			}
		}, 3000);
	}

	public void load(final Context context) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				AMoAdSdk.loadTrigger(
						context.getString(R.string.applipr_play_trigger_key), 
						new APVideoLoadTriggerListener() {
							@Override
							public void onLoadTrigger(APVideoTrigger trigger) {
								// Until this runs, apvTrigger is null and isReady returns false.
								apvTrigger = trigger;
								Log.i(TAG, "広告準備完了");
							}

							@Override
							public void onFailedToLoadTrigger(String triggerKey, String errMsg) {
								Log.e(TAG, errMsg);
								load(context);
							}
						});
			}
		}, 3000);
	}

	public boolean show(Activity activity, APVideoOnTriggerClickListener listener) {

		if (!isReady()) {
			// False tells the caller that no ad was opened.
			return false;
		}

		// A new registered user id is created for each display and passed with the secret key.
		String userId = AMoAdSdk.createRegisteredUserId(15);

		// 広告を表示
		AMoAdSdk.onTriggerClick(
				activity, 
				apvTrigger, 
				userId,
				activity.getString(R.string.applipr_play_secret_key),
				listener);
		
		return true;
	}

	public boolean isReady() {
		return (apvTrigger != null && prepared);
	}

}
