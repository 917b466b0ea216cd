package jp.co.voyagegroup.android.fluct.jar;

import android.content.Context;
import android.util.Log;

import standin.Sdk;

/**
 * Stand-in for fluct's interstitial (an ad service): a shown ad reports opened (0), then closed (2).
 */
public class FluctInterstitial {
    public interface FluctInterstitialCallback {
        void onReceiveAdInfo(int status);
    }

    private static final int STATUS_OPENED = 0;
    private static final int STATUS_CLOSED = 2;

    private final String mediaId;
    private FluctInterstitialCallback callback;

    public FluctInterstitial(Context context, String mediaId) {
        this.mediaId = mediaId;
    }

    public void setFluctInterstitialCallback(FluctInterstitialCallback callback) {
        this.callback = callback;
    }

    /**
     * This stub displays nothing and reports opened, then closed, at once, while fluct first shows
     * an ad.
     */
    public void showIntersitialAd() {
        Log.i("FluctInterstitial", "shown " + mediaId);
        Sdk.post(new Runnable() {
            public void run() {
                callback.onReceiveAdInfo(STATUS_OPENED);
                callback.onReceiveAdInfo(STATUS_CLOSED);
            }
        });
    }
}
