/*
 * Wraps the AdColony SDK for one rewarded video zone, with the client options, app id and zone id
 * read from string resources. init must run first, since it stores the Activity that resume, show
 * and isReady use and configures the SDK. show and isReady each build a fresh ad object for the
 * zone and require views remaining and readiness.
 */
package jp.co.landeto.ad;

import android.app.Activity;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;

import jp.co.landeto.blackcatmagi.R;

public class AdColonyHelper {

	private Activity activity;

	public void init(
			Activity activity,
			final AdColonyAdAvailabilityListener listener) {

		this.activity = activity;

		AdColony.configure(activity,
				activity.getString(R.string.adcolony_client_options),
				activity.getString(R.string.adcolony_app_id),
				activity.getString(R.string.adcolony_zone_id));

		AdColony.addAdAvailabilityListener(listener);
	}

	public void resume() {
		AdColony.resume(activity);
	}

	public void pause() {
		AdColony.pause();
	}

	public void show(AdColonyAdListener listener) {
		AdColonyV4VCAd ad = new AdColonyV4VCAd(
				activity.getString(R.string.adcolony_zone_id))
				.withListener(listener);

		// If no views remain or the ad is not ready, show returns without doing anything.
		if (ad.getAvailableViews() > 0) {
			if (ad.isReady()) {
				ad.show();
			}
		}
	}

	public boolean isReady() {
		AdColonyV4VCAd ad = new AdColonyV4VCAd(
				activity.getString(R.string.adcolony_zone_id));

		if (ad.getAvailableViews() > 0) {
			if (ad.isReady()) {
				return true;
			}
		}
		return false;
	}

}
