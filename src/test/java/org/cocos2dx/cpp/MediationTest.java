/*
 * Plays AdMob's part against the two custom interstitial events. Each test requests an ad with a
 * server parameter, shows it and compares the AdMob callbacks, which are recorded as strings. The
 * i-mobile parameter is three comma-separated values ending in a spot name, and each i-mobile test
 * uses its own spot. onAdClosed records its thread's name, so comparing it with main() checks that
 * closes arrive on the test's main thread.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.imobile.sdkads.android.FailNotificationReason;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;
import jp.co.landeto.admob.custom.IMobileCustomEvent;
import jp.co.landeto.admob.custom.ZACustomEventInterstitial;
import jp.co.voyagegroup.android.fluct.jar.FluctInterstitial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** AdMob's side: it requests a custom event's interstitial and shows it. */
@RunWith(RobolectricTestRunner.class)
public class MediationTest extends AppTestBase {
    /**
     * Synchronized because one test calls the listener from another thread.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private final CustomEventInterstitialListener admob = listener(events);

    private CustomEventInterstitialListener listener(final List<String> into) {
        return new CustomEventInterstitialListener() {
            public void onAdLoaded() {
                into.add("loaded");
            }

            public void onAdFailedToLoad(int errorCode) {
                into.add("failed " + errorCode);
            }

            public void onAdOpened() {
                into.add("opened");
            }

            public void onAdClicked() {
                into.add("clicked");
            }

            public void onAdClosed() {
                into.add("closed on " + Thread.currentThread().getName());
            }

            public void onAdLeftApplication() {
                into.add("left");
            }
        };
    }

    private String main() {
        return Thread.currentThread().getName();
    }

    @Test
    public void iMobileLoadsShowsAndCloses() {
        CustomEventInterstitial event = new IMobileCustomEvent();
        event.requestInterstitialAd(activity, admob, "pub1,media1,spot1", null, null);
        idle();
        event.showInterstitial();
        idle();
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertEquals(Arrays.asList("loaded", "opened", "closed on " + main()), events);
    }

    @Test
    public void iMobileFailureReportsTheReasonAndStopsTheSpot() {
        CustomEventInterstitial event = new IMobileCustomEvent();
        event.requestInterstitialAd(activity, admob, "pub1,media1,spot2", null, null);
        event.showInterstitial();
        idle();
        // Showing before the looper has run fails with AD_NOT_READY's ordinal as the error code,
        // after the load was already reported, and the spot is stopped.
        assertEquals(Arrays.asList("loaded", "failed " + FailNotificationReason.AD_NOT_READY.ordinal()), events);
        assertTrue(logs("ImobileSdkAd").contains("spot stopped spot2"));
    }

    @Test
    public void iMobileCloseReachesAdMobOnTheUiThread() throws Exception {
        IMobileCustomEvent event = new IMobileCustomEvent();
        event.requestInterstitialAd(activity, admob, "pub1,media1,spot3", null, null);
        idle();
        events.clear();
        final ImobileSdkAdListener spot = ReflectionHelpers.callInstanceMethod(event, "getSpotListener",
                ClassParameter.from(String.class, "spot3"));
        // The close comes from a separate thread. Nothing reaches AdMob until the main looper
        // runs, so the close is posted there.
        Thread sdk = new Thread(spot::onAdCloseCompleted);
        sdk.start();
        sdk.join();
        assertEquals(0, events.size());
        idle();
        assertEquals(Arrays.asList("closed on " + main()), events);
    }

    @Test
    public void iMobileEachRequestHearsItsOwnSpot() {
        List<String> older = new ArrayList<String>();
        CustomEventInterstitial event = new IMobileCustomEvent();
        // Two events on different spots: showing the first must reach only its own listener.
        event.requestInterstitialAd(activity, listener(older), "pub1,media1,spot4", null, null);
        new IMobileCustomEvent().requestInterstitialAd(activity, admob, "pub1,media1,spot5", null, null);
        idle();
        event.showInterstitial();
        idle();
        assertEquals(Arrays.asList("loaded", "opened"), older);
        assertEquals(Arrays.asList("loaded"), events);
    }

    @Test
    public void fluctLoadsAtOnceThenOpensAndCloses() {
        CustomEventInterstitial event = new ZACustomEventInterstitial();
        event.requestInterstitialAd(activity, admob, "media1", null, null);
        // Fluct reports loaded during the request, before any looper run.
        assertEquals(Arrays.asList("loaded"), events);
        event.showInterstitial();
        idle();
        assertEquals(Arrays.asList("loaded", "opened", "closed on " + main()), events);
    }

    @Test
    public void fluctStatusesMapToAdMobEvents() {
        ZACustomEventInterstitial event = new ZACustomEventInterstitial();
        event.requestInterstitialAd(activity, admob, "media1", null, null);
        FluctInterstitial.FluctInterstitialCallback fluct = ReflectionHelpers.getField(event, "mInterstitialCallback");
        events.clear();
        // Together the three statuses give clicked, left, a failure with code 100 and two closes,
        // in that order.
        for (int status : new int[] { 1, 100, 42 }) {
            fluct.onReceiveAdInfo(status);
        }
        assertEquals(Arrays.asList("clicked", "left", "failed 100", "closed on " + main(), "closed on " + main()), events);
    }
}
