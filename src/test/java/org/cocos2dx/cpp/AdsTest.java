/*
 * Drives the ad features through NativeBridge's static calls, the way the native game does. After
 * each call it runs the main looper and checks views, dialogs, started intents, log lines and the
 * calls recorded back to the game. Timings are checked by moving the looper clock forward with
 * idleFor. The SDK switches set here (failLoading, failing, skipping) are reset by AppTestBase
 * before each test.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.amoad.amoadsdk.AMoAdSdkWallActivity;
import com.google.android.gms.ads.AdView;
import com.jirbo.adcolony.AdColony;
import com.socdm.d.adgeneration.ADG;
import com.unity3d.ads.android.UnityAds;

import java.util.Arrays;

import jp.co.landeto.Util;
import jp.co.landeto.blackcatmagi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest extends AppTestBase {

    @Test
    public void headerAndFooterFollowTheGameAndTheBannerTheActivity() {
        // The footer is hidden and the header shown, but the footer's AdView must still exist.
        NativeBridge.displayAdFooter(false);
        NativeBridge.displayAdHeader(true);
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.footer).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.header).getVisibility());
        assertTrue(activity.findViewById(R.id.adView_f) instanceof AdView);

        // Pause and resume must reach the banner, adding a paused line and a resumed line after
        // the two from setup.
        controller.pause();
        controller.resume();
        assertEquals(Arrays.asList("banner loaded", "banner resumed", "banner paused", "banner resumed"), logs("AdView"));
    }

    @Test
    public void agIconIsMadeOnceAndKeepsItsFrameAndMargins() {
        // The first call creates the icon with scale 1.5 and margins 10 and 20.
        NativeBridge.displayAGIcon(true, 1.5f, 10, 20);
        idle();
        ViewGroup adFree = (ViewGroup) activity.findViewById(R.id.ad_free);
        ADG adg = (ADG) adFree.getChildAt(0);
        adg.measure(0, 0);
        assertEquals(86, adg.getMeasuredWidth());
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) adg.getLayoutParams();
        assertEquals(Arrays.asList(10, 20), Arrays.asList(margins.leftMargin, margins.topMargin));

        // Later hide calls keep the same single child, its measured width still 86 and its margins
        // still 10 and 20. The -1 scale adds no scale log line, while the scale 3 does.
        NativeBridge.displayAGIcon(false, -1, -1, 5);
        NativeBridge.displayAGIcon(false, 3f, -1, -1);
        idle();
        assertEquals(1, adFree.getChildCount());
        assertEquals(View.GONE, adg.getVisibility());
        adg.measure(0, 0);
        assertEquals(86, adg.getMeasuredWidth());
        assertEquals(Arrays.asList(10, 20), Arrays.asList(margins.leftMargin, margins.topMargin));
        assertEquals(Arrays.asList("scale 1.5", "scale 3.0"), logs("ADG").subList(1, 3));
    }

    @Test
    public void interstitialIsReadyAgainAfterShowAndRetriesAFailedLoad() {
        assertTrue(NativeBridge.isReadyInterstitialAd());
        // From here loads fail, so the reload started by this show leaves the ad not ready.
        com.google.android.gms.ads.InterstitialAd.failLoading = true;
        NativeBridge.showInterstitialAd();
        idle();
        assertFalse(NativeBridge.isReadyInterstitialAd());
        com.google.android.gms.ads.InterstitialAd.failLoading = false;
        // The retry comes 10000 ms after the failure: not ready at 9900 ms, ready after another
        // 100.
        idleFor(9900);
        assertFalse(NativeBridge.isReadyInterstitialAd());
        idleFor(100);
        assertTrue(NativeBridge.isReadyInterstitialAd());
        NativeBridge.showInterstitialAd();
        idle();
        assertTrue(NativeBridge.isReadyInterstitialAd());
        // Both shows are logged, each with a line starting "shown".
        assertEquals(2, logs("InterstitialAd").stream().filter(m -> m.startsWith("shown")).count());
    }

    @Test
    public void aidExitDialogQuitEndsTheGame() {
        NativeBridge.showAID(true);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Hiding must not open a new dialog: the latest dialog is still the one from the first
        // call.
        NativeBridge.showAID(false);
        idle();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        LinearLayout buttons = (LinearLayout) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // The quit button is the second child of the dialog's first content child, labeled 終了.
        Button quit = (Button) buttons.getChildAt(1);
        assertEquals("終了", quit.getText().toString());
        quit.performClick();
        // Quitting reaches the game as endCocos() and closes the dialog.
        assertEquals(Arrays.asList("endCocos()"), calls);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void appPromOpensTheWall() {
        NativeBridge.showAppProm();
        idle();
        assertEquals(AMoAdSdkWallActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void appPromPlayIsReadyAfterItsStagesAndRewardsThenLoadsAgain() {
        // App-prom-play becomes ready between 8000 and 9000 ms after start, and again 9000 ms
        // after a show.
        assertFalse(NativeBridge.isReadyAppPromPlay());
        idleFor(8000);
        assertFalse(NativeBridge.isReadyAppPromPlay());
        idleFor(1000);
        assertTrue(NativeBridge.isReadyAppPromPlay());
        NativeBridge.showAppPromPlay(4);
        idle();
        // The game receives onAdResult with 2 first and the 4 passed to the show.
        assertEquals(Arrays.asList("onAdResult(2, 4)"), calls);
        assertFalse(NativeBridge.isReadyAppPromPlay());
        idleFor(9000);
        assertTrue(NativeBridge.isReadyAppPromPlay());
    }

    @Test
    public void adColonyRewardsOnlyAShownAd() {
        assertTrue(NativeBridge.isReadyAdColony());
        // With failing set, the show reports nothing. The next good show reports onAdResult(1, 5).
        AdColony.failing = true;
        NativeBridge.showAdColony(4);
        idle();
        assertTrue(calls.isEmpty());
        AdColony.failing = false;
        NativeBridge.showAdColony(5);
        idle();
        assertEquals(Arrays.asList("onAdResult(1, 5)"), calls);
    }

    @Test
    public void unityAdsRewardsOnlyAVideoNotSkipped() {
        assertTrue(NativeBridge.isReadyUnityAds());
        // A skipped video reports nothing. A watched one reports onAdResult(3, 6).
        UnityAds.skipping = true;
        NativeBridge.showUnityAds(5);
        idle();
        assertTrue(calls.isEmpty());
        UnityAds.skipping = false;
        NativeBridge.showUnityAds(6);
        idle();
        assertEquals(Arrays.asList("onAdResult(3, 6)"), calls);
    }

    /**
     * The my-ad WebView is the content view's last child; null means none is shown.
     */
    private WebView myAd() {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof WebView ? (WebView) last : null;
    }

    @Test
    public void myAdClosesOrOpensItsLinkOutside() {
        NativeBridge.showMyAd();
        idle();
        WebView webView = myAd();
        assertEquals(activity.getString(R.string.myad_url), shadowOf(webView).getLastLoadedUrl());
        // The close URL is consumed, removes the WebView and starts no activity.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mgapp://ad_close"));
        assertNull(myAd());
        assertNull(nextIntent());

        NativeBridge.showMyAd();
        idle();
        // Any other URL removes the WebView, opens the link in another activity and sends an event
        // hit, seen in the third GoogleAnalytics log line.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/app");
        assertNull(myAd());
        Intent intent = nextIntent();
        assertEquals("https://example.com/app", intent.getDataString());
        assertTrue(logs("GoogleAnalytics").get(2).contains("type=event"));

        // With checkActivities on, starting an activity that nothing handles throws. The ad must
        // still close for a market link.
        shadowOf(activity.getApplication()).checkActivities(true);
        NativeBridge.showMyAd();
        idle();
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "market://details?id=jp.example");
        assertNull(myAd());
    }

    @Test
    public void myAdShowsNothingOffline() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, showMyAd adds no WebView.
        shadowOf(cm).setActiveNetworkInfo(null);
        NativeBridge.showMyAd();
        idle();
        assertNull(myAd());
    }

    /**
     * Counts i-mobile text popups by their log lines.
     */
    private int popups() {
        return (int) logs("ImobileSdkAd").stream().filter(m -> m.startsWith("popup shown")).count();
    }

    private void homeThenResume() {
        // The Home press comes as ACTION_CLOSE_SYSTEM_DIALOGS; the popup appears on the resume
        // that follows.
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        idle();
        controller.pause();
        controller.resume();
        idle();
    }

    @Test
    public void textPopupShowsOnRequestAndOncePerHomePress() {
        NativeBridge.showImobileTextPopup();
        idle();
        assertEquals(1, popups());
        ShadowDialog.getLatestDialog().dismiss();

        homeThenResume();
        assertEquals(2, popups());
        // A pause and resume without the Home broadcast shows no further popup.
        controller.pause();
        controller.resume();
        assertEquals(2, popups());
    }

    @Test
    public void textPopupNeverComesBackWhenAdsAreOff() {
        // With isShowAd off in ad_config, Home and resume show no popup.
        Util.getSharedPreferences("ad_config").edit().putBoolean("isShowAd", false).commit();
        homeThenResume();
        assertEquals(0, popups());
    }
}
