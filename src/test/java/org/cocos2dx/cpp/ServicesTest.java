/*
 * Each test calls NativeBridge the way the game would, lets queued main-looper work run with
 * idle(), and then checks the result through Robolectric shadows or through the lines that logs()
 * collects under a tag. The tests cover the local notification alarm, Games sign-in and its
 * screens, score and achievement submission, analytics hits, cleanup on destroy, and what the
 * notification and reward SDKs report at launch. All tests share the activity, controller and
 * helpers inherited from AppTestBase.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.unicon_ltd.konect.sdk.KonectNotificationsAPI;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.landeto.ProgressDialog;
import jp.co.landeto.blackcatmagi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest extends AppTestBase {

    /**
     * Signs in and lets the queued work finish, so later bridge calls see the signed-in state.
     */
    private void signIn() {
        NativeBridge.gameKitSignIn();
        idle();
    }

    /**
     * Returns only the Games lines added by this one achieve call, because the earlier size marks
     * where the sublist starts; with 3 lines before and 6 after, it returns the last 3.
     */
    private List<String> unlocks(String key, double value) {
        int before = logs("Games").size();
        NativeBridge.achieve(key, value);
        idle();
        List<String> after = logs("Games");
        return after.subList(before, after.size());
    }

    @Test
    public void localNotifyAlarmPostsTheTextThatOpensTheGame() {
        // The time is given in seconds; 1800000000 becomes the 1800000000000 ms wall-clock trigger
        // checked below.
        NativeBridge.localNotify("come back", 1800000000L);
        idle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // get(0) relies on this being the only alarm scheduled so far.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(1800000000000L, alarm.triggerAtTime);

        // Firing sends the alarm's pending intent, and idle() lets its handling post the
        // notification checked next.
        alarms.fireAlarm(alarm);
        idle();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("come back", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(activity.getString(R.string.app_name),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Tapping the notification must open AppActivity, so the component of its content intent
        // is checked.
        assertEquals(AppActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void gameKitSignsIn() {
        // No one is signed in when a test starts.
        assertFalse(NativeBridge.isGameKitSignIn());
        signIn();
        assertTrue(NativeBridge.isGameKitSignIn());
    }

    @Test
    public void leaderboardsNeedSignInFirst() {
        // The first call starts no screen but leaves the player signed in, as the next assert
        // shows, so only the second call opens the leaderboards.
        NativeBridge.showLeaderBoards();
        idle();
        assertNull(nextStarted());
        assertTrue(NativeBridge.isGameKitSignIn());
        NativeBridge.showLeaderBoards();
        idle();
        ShadowActivity.IntentForResult screen = nextStarted();
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", screen.intent.getAction());
        // Leaderboards use request code 20002 and achievements use 20001.
        assertEquals(20002, screen.requestCode);
    }

    @Test
    public void achievementsNeedSignInFirst() {
        // As with leaderboards, the first call starts nothing and only the second opens a screen.
        NativeBridge.showAchievement();
        idle();
        assertNull(nextStarted());
        NativeBridge.showAchievement();
        idle();
        ShadowActivity.IntentForResult screen = nextStarted();
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", screen.intent.getAction());
        assertEquals(20001, screen.requestCode);
    }

    @Test
    public void scoreIsSubmittedAsALongOnlyWhenSignedIn() {
        // This call is dropped because no one is signed in yet, so it adds no log line.
        NativeBridge.uploadScore("board", 99);
        idle();
        signIn();
        // 1234.9 is logged as 1234, so the fraction is dropped; the single expected line proves
        // the earlier call logged nothing.
        NativeBridge.uploadScore("board", 1234.9);
        idle();
        assertEquals(Arrays.asList("submitScore LB_PLACEHOLDER_SCORE 1234"), logs("Games"));
    }

    @Test
    public void achievementsUnlockAtEachThreshold() {
        // While signed out, even a large value unlocks nothing.
        assertEquals(Collections.emptyList(), unlocks("point", 1000));
        signIn();
        // 60 points passes the 10, 25 and 50 thresholds, so three unlocks are logged in ascending
        // order.
        assertEquals(Arrays.asList("unlock ACH_POINT_10", "unlock ACH_POINT_25", "unlock ACH_POINT_50"), unlocks("point", 60));
        // Only the lines added by this call are counted, and for large values only their number is
        // checked.
        assertEquals(7, unlocks("point", 1000).size());
        // 9.9 stays below the first play_cnt threshold, so nothing unlocks.
        assertEquals(Collections.emptyList(), unlocks("play_cnt", 9.9));
        assertEquals(9, unlocks("play_cnt", 5000).size());
        // 9 characters reaches the 3 and 5 thresholds and no higher one.
        assertEquals(Arrays.asList("unlock ACH_CHARANUM_3", "unlock ACH_CHARANUM_5"), unlocks("chara_num", 9));
        assertEquals(4, unlocks("chara_num", 20).size());
        assertEquals(Arrays.asList("unlock ACH_MAGICNUM_1"), unlocks("magic_num", 2));
        assertEquals(4, unlocks("magic_num", 7).size());
        // An unknown key unlocks nothing and does not throw.
        assertEquals(Collections.emptyList(), unlocks("nosuch", 100));
    }

    @Test
    public void analyticsHitsCarryTheirFields() {
        // The screen name stays set, so the event hits below also carry screen=title; the expected
        // strings list their fields in alphabetical order.
        NativeBridge.sendScreen("title");
        NativeBridge.sendEvent("cat", "act", "lab");
        NativeBridge.sendEvent("cat", "act", "lab", 3);
        List<String> hits = logs("GoogleAnalytics");
        assertEquals("hit UA-00000000-0 {screen=title, type=screenview}", hits.get(0));
        assertEquals("hit UA-00000000-0 {action=act, category=cat, label=lab, screen=title, type=event}", hits.get(1));
        assertEquals("hit UA-00000000-0 {action=act, category=cat, label=lab, screen=title, type=event, value=3}", hits.get(2));
    }

    @Test
    public void backKeepsTheGameAndDestroyReleasesEverything() {
        // Back must not finish the activity, so the game keeps running.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // A showing dialog lets the test check that destroy dismisses it.
        ProgressDialog.getInstance(activity).show();
        assertTrue(homeReceiverRegistered());
        // Tearing down in lifecycle order must dismiss the dialog, dispose billing, drop the ad
        // spots and unregister the home-button receiver.
        controller.pause().stop().destroy();
        assertFalse(ProgressDialog.getInstance(activity).isShowing());
        assertTrue(logs("IabHelper").contains("disposed"));
        assertTrue(logs("ImobileSdkAd").contains("spots dropped"));
        assertFalse(homeReceiverRegistered());
    }

    /**
     * The receiver is matched by the suffix of its class name, so this check does not need to
     * reference its class.
     */
    private boolean homeReceiverRegistered() {
        return shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(r -> r.getBroadcastReceiver().getClass().getName().endsWith("HomeButtonReceiver"));
    }

    @Test
    public void felloIsReadyAndReportsALaunchFromItsNotification() {
        // The first line logged under notification is the SDK's setup message from launch.
        assertTrue(logs("notification").get(0).contains("SDK初期化"));
        controller.pause();
        // An intent that carries a notification id, delivered through newIntent before resume,
        // models a launch from a notification.
        Intent intent = new Intent(activity, AppActivity.class);
        intent.putExtra(KonectNotificationsAPI.EXTRA_NOTIFICATION_ID, "n1");
        controller.newIntent(intent).resume();
        // A plain pause and resume afterwards must not report again, so exactly two lines are
        // logged.
        controller.pause().resume();
        assertEquals(2, logs("notification").size());
        assertTrue(logs("notification").get(1).contains("通知からの起動"));
    }

    @Test
    public void caRewardReportsTheLaunchWithItsSettings() {
        // The reward SDK logs its launch report once, together with the settings it was given.
        assertEquals(Arrays.asList("launch reported: appkey=placeholder-car-appkey cid=0000 pid=0 cpi=0 nor=1 mcwait=false"),
                logs("CAReward"));
    }
}
