package com.jirbo.adcolony;

/**
 * Stand-in for AdColony (an ad service).
 */
public interface AdColonyAdListener {
    void onAdColonyAdStarted(AdColonyAd ad);

    void onAdColonyAdAttemptFinished(AdColonyAd ad);
}
