/*
 * Gives every test the same start. startApp resets Store and the three ad switches, builds and
 * sets up AppActivity, drains the main looper, then clears the recorded native calls so that only
 * the test's own calls remain. The helpers let subclasses run the looper, read log messages by tag
 * and take the next started activity's intent.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.ads.InterstitialAd;
import com.jirbo.adcolony.AdColony;
import com.unity3d.ads.android.UnityAds;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import standin.ShadowNativeBridge;
import standin.Store;

/**
 * Starts AppActivity as the app does, from its manifest and Application, with the stand-ins at
 * their start: unpaid store, ads that load.
 */
abstract class AppTestBase {
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;
    /**
     * This is the same list that ShadowNativeBridge fills, so clearing it here clears the recorded
     * calls.
     */
    protected final List<String> calls = ShadowNativeBridge.calls;

    @Before
    public void startApp() {
        Store.reset();
        InterstitialAd.failLoading = false;
        AdColony.failing = false;
        UnityAds.skipping = false;
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        // Startup work runs before the clear, so calls made while starting are dropped.
        idle();
        calls.clear();
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * Moves the looper clock forward, running delayed tasks that fall due within that time.
     */
    protected static void idleFor(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Lets background threads answer on the main looper until the condition holds. */
    protected static void await(BooleanSupplier condition) {
        // Up to 500 rounds with 20 ms sleeps, about 10 seconds, before failing.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /**
     * Returns only the message text, in logging order.
     */
    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    protected ShadowActivity.IntentForResult nextStarted() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    protected Intent nextIntent() {
        ShadowActivity.IntentForResult started = nextStarted();
        // Null when no activity was started.
        return started == null ? null : started.intent;
    }
}
