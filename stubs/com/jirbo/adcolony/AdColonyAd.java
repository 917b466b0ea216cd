package com.jirbo.adcolony;

/**
 * Stand-in for AdColony (an ad service): an ad, and whether it was shown.
 */
public class AdColonyAd {
    boolean shown;

    public boolean shown() {
        return shown;
    }
}
