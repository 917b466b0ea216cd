package com.amoad.amoadsdk.video;

/**
 * Stand-in for AMoAd's video SDK (an ad service).
 */
public interface APVideoListener {
    void onSuccess();

    void onFailure(String errMsg);
}
