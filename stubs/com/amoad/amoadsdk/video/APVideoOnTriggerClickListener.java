package com.amoad.amoadsdk.video;

/**
 * Stand-in for AMoAd's video SDK (an ad service).
 */
public interface APVideoOnTriggerClickListener {
    void onCompletedRewardJudge(APVideoReward reward);

    void onFailedToViewdAd(String errorMessage);
}
