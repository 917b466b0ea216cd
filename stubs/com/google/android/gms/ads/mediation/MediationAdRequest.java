package com.google.android.gms.ads.mediation;

/**
 * Stand-in for AdMob mediation (an ad service): the request handed to a custom event.
 */
public interface MediationAdRequest {
}
