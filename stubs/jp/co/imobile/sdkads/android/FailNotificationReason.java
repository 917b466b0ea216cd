package jp.co.imobile.sdkads.android;

/**
 * Stand-in for i-mobile (an ad service): why a spot failed.
 */
public enum FailNotificationReason {
    PARAM, AD_NOT_READY
}
