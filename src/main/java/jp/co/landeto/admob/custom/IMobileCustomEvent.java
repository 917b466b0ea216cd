/*
 * Bridges AdMob mediation's custom interstitial interface to the i-mobile SDK.
 * requestInterstitialAd parses the server parameter, then registers and starts a full-screen spot
 * with a listener, and showInterstitial later shows that spot. The listener built by
 * getSpotListener forwards each SDK event both to the AdMob listener and to the Module class in
 * the SDK's cocos2dx package, keyed by the same spot id. requestInterstitialAd must run before
 * showInterstitial, since it sets the Activity and spot id that showing reads.
 */
package jp.co.landeto.admob.custom;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import jp.co.imobile.sdkads.android.FailNotificationReason;
import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;

public class IMobileCustomEvent implements CustomEventInterstitial
{
	/**
	 * Each instance keeps the AdMob listener and Activity of its latest request. The listener from
	 * getSpotListener reads them too, so a spot's callbacks reach the request that started it.
	 */
	private CustomEventInterstitialListener interstitialListener;
	private Activity mActivity;
	private String publisherId;
	private String mediaId;
	private String spotId;

	@Override
	public void onDestroy()
	{
	}

	@Override
	public void onPause()
	{
	}

	@Override
	public void onResume()
	{
	}

	@Override
	public void requestInterstitialAd(Context context,
			CustomEventInterstitialListener listener, String serverParameter,
			MediationAdRequest mediationAdRequest, Bundle customEventExtras)
	{
		Log.i("AdMob", "requestInterstitialAd(): serverParameter=" + serverParameter);

		// The cast assumes AdMob passes an Activity; any other Context throws ClassCastException
		// here.
		mActivity = (Activity)context;
		interstitialListener = listener;
		// serverParameter: "publisherId,mediaId,spotId"
		String[] params = serverParameter.split(",");

		// Parts are taken by position: a parameter such as "a,b,c" gives publisherId a, mediaId b
		// and spotId c. Fewer than three parts throws ArrayIndexOutOfBoundsException.
		publisherId = params[0];
		mediaId = params[1];
		spotId = params[2];

		// The spot is registered before its listener is set and before start begins loading it.
		// Ready, failure and other events then arrive through the listener from getSpotListener.
		ImobileSdkAd.registerSpotFullScreen(mActivity, publisherId, mediaId,spotId);
		ImobileSdkAd.setImobileSdkAdListener(spotId, getSpotListener(spotId));
		ImobileSdkAd.start(spotId);
	}

	@Override
	public void showInterstitial()
	{
		// This uses this instance's last spotId and Activity.
		ImobileSdkAd.showAd(mActivity, spotId);
	}

	private ImobileSdkAdListener getSpotListener(final String spotId)
	{
		return new ImobileSdkAdListener()
		{
			/** 広告準備完了通知 */
			@Override
			public void onAdReadyCompleted()
			{
				// 親クラスが持つonAdReadyCompletedを必ず実行
				super.onAdReadyCompleted();
				// Ready is reported to AdMob as loaded, which lets AdMob call showInterstitial.
				interstitialListener.onAdLoaded();
				jp.co.imobile.sdkads.android.cocos2dx.Module.onAdReadyCompleted(spotId);
			}

			/** 広告表示完了通知 */
			@Override
			public void onAdShowCompleted()
			{
				// 親クラスが持つonAdShowCompletedを必ず実行
				super.onAdShowCompleted();
				interstitialListener.onAdOpened();
				jp.co.imobile.sdkads.android.cocos2dx.Module.onAdShowCompleted(spotId);
				// After showing, the spot is stopped through Module, as it also is after a
				// failure.
				jp.co.imobile.sdkads.android.cocos2dx.Module.stop(spotId);
			}

			/** 広告クリック通知 */
			@Override
			public void onAdCliclkCompleted()
			{
				// 親クラスが持つonAdCliclkCompletedを必ず実行
				super.onAdCliclkCompleted();
				interstitialListener.onAdClicked();
				jp.co.imobile.sdkads.android.cocos2dx.Module.onAdCliclkCompleted(spotId);
			}

			/** 広告閉じる完了通知 */
			@Override
			public void onAdCloseCompleted()
			{
				// 親クラスが持つonAdCloseCompletedを必ず実行
				super.onAdCloseCompleted();
				// Close callbacks are posted to the UI thread of the stored Activity, unlike the
				// other events, which run on the SDK's calling thread.
				mActivity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						interstitialListener.onAdClosed();
						jp.co.imobile.sdkads.android.cocos2dx.Module.onAdCloseCompleted(spotId);
					}
				});
			}

			/**
			 * 広告失敗通知
			 *
			 * @param reason
			 *            広告失敗理由を表すENUM
			 */
			@Override
			public void onFailed(FailNotificationReason reason)
			{
				// 親クラスが持つonFailedを必ず実行
				super.onFailed(reason);
				// AdMob receives the enum's ordinal as its error code, so reordering
				// FailNotificationReason would change the reported numbers; Module gets the name
				// instead.
				interstitialListener.onAdFailedToLoad(reason.ordinal());
			    jp.co.imobile.sdkads.android.cocos2dx.Module.onFailed(spotId, reason.toString());
			    jp.co.imobile.sdkads.android.cocos2dx.Module.stop(spotId);
			}
		};
	}
}
