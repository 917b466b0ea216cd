package com.amoad.amoadsdk.video;

/**
 * Stand-in for AMoAd's video SDK (an ad service).
 */
public interface APVideoPrepareAdListener {
    void onSuccess();

    void onFailure(String errMsg);
}
