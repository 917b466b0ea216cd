package com.amoad.amoadsdk.video;

/**
 * Stand-in for AMoAd's video SDK (an ad service): a judged reward.
 */
public class APVideoReward {
    public String rewardAmount;
}
