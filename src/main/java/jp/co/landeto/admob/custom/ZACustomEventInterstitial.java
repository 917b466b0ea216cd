/*
 * Adapts AdMob's custom interstitial interface to the fluct interstitial SDK.
 * requestInterstitialAd builds a FluctInterstitial from the server parameter, attaches the one
 * callback created in the constructor, and reports loaded at once. showInterstitial then displays
 * the ad, and the callback turns the status codes fluct reports into AdMob listener events.
 */
package jp.co.landeto.admob.custom;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import jp.co.voyagegroup.android.fluct.jar.FluctInterstitial;

public class ZACustomEventInterstitial implements CustomEventInterstitial
{
    private FluctInterstitial mFluctInterstitial;
    /**
     * Created once per instance and reused for every FluctInterstitial, so it reports to the
     * listener stored by the latest request.
     */
    private FluctInterstitialCallback mInterstitialCallback;
    private CustomEventInterstitialListener mCustomEventInterstitialListener;

    public ZACustomEventInterstitial()
    {
        mInterstitialCallback = new FluctInterstitialCallback();
    }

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
    public void requestInterstitialAd(
            Context context,
            CustomEventInterstitialListener customEventInterstitialListener,
            String serverParameter,
            MediationAdRequest mediationAdRequest,
            Bundle customEventExtras)
    {
        mCustomEventInterstitialListener = customEventInterstitialListener;
        // Each request replaces the previous FluctInterstitial; serverParameter is passed through
        // unchanged.
        mFluctInterstitial = new FluctInterstitial(context, serverParameter);
        mFluctInterstitial.setFluctInterstitialCallback(mInterstitialCallback);
        // Loaded is reported without waiting for any fluct callback, so AdMob may call
        // showInterstitial right away.
        mCustomEventInterstitialListener.onAdLoaded();
    }

    @Override
    public void showInterstitial()
    {
        // Needs requestInterstitialAd first; otherwise mFluctInterstitial is null and this throws
        // NullPointerException.
        mFluctInterstitial.showIntersitialAd();
    }

    private final class FluctInterstitialCallback implements FluctInterstitial.FluctInterstitialCallback
    {
        // Maps fluct status codes to AdMob listener events
        @Override
        public void onReceiveAdInfo(int status) {
            // Status 0 opens the ad, 1 counts as a click that leaves the app, and 2 closes it.
            // Statuses 3 to 8 and 100 report a load failure, with the status as the error code,
            // and then a close. Any other value only closes, so 9, for example, yields onAdClosed
            // alone.
            switch (status)
            {
                case 0:
                    mCustomEventInterstitialListener.onAdOpened();
                    break;

                case 1:
                    mCustomEventInterstitialListener.onAdClicked();
                    mCustomEventInterstitialListener.onAdLeftApplication();
                    break;

                case 2:
                    mCustomEventInterstitialListener.onAdClosed();
                    break;

                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 100:
                    mCustomEventInterstitialListener.onAdFailedToLoad(status);
                    mCustomEventInterstitialListener.onAdClosed();
                    break;

                default:
                    mCustomEventInterstitialListener.onAdClosed();
            }
        }
    }
}
