package com.jirbo.adcolony;

/**
 * Stand-in for AdColony (an ad service).
 */
public interface AdColonyAdAvailabilityListener {
    void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
