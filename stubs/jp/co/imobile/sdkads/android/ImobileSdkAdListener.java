package jp.co.imobile.sdkads.android;

/**
 * Stand-in for i-mobile (an ad service): a spot's events, empty until overridden.
 */
public class ImobileSdkAdListener {
    public void onAdReadyCompleted() {
    }

    public void onAdShowCompleted() {
    }

    public void onAdCliclkCompleted() {
    }

    public void onAdCloseCompleted() {
    }

    public void onFailed(FailNotificationReason reason) {
    }
}
