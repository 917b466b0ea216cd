package com.amoad.amoadsdk.video;

/**
 * Stand-in for AMoAd's video SDK (an ad service): a loaded trigger.
 */
public class APVideoTrigger {
    public final String triggerKey;

    public APVideoTrigger(String triggerKey) {
        this.triggerKey = triggerKey;
    }
}
