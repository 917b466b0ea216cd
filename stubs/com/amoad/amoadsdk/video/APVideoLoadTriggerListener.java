package com.amoad.amoadsdk.video;

/**
 * Stand-in for AMoAd's video SDK (an ad service).
 */
public interface APVideoLoadTriggerListener {
    void onLoadTrigger(APVideoTrigger trigger);

    void onFailedToLoadTrigger(String triggerKey, String errMsg);
}
