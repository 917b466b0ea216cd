/*
 * Wraps UnityAds for one game id read from resources: init stores the Activity and starts the SDK,
 * resume points the SDK at that Activity again, and show sets the listener, which may be null,
 * then plays only when canShow reports true.
 */
package jp.co.landeto.ad;

import android.app.Activity;

import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import jp.co.landeto.blackcatmagi.R;

public class UnityAdsHelper {

	private Activity activity;

	public void init(Activity activity) {
		init(activity, null);
	}

	public void init(Activity activity, IUnityAdsListener listener) {
		this.activity = activity;

		UnityAds.init(activity, activity.getString(R.string.unityads_game_id),
				listener);
	}

	public void resume() {
		UnityAds.changeActivity(activity);
	}

	public void show() {
		show(null);
	}

	public void show(IUnityAdsListener listener) {
		UnityAds.setListener(listener);

		if (isReady()) {
			UnityAds.show();
		}
	}

	public boolean isReady() {
		return UnityAds.canShow();
	}

}
