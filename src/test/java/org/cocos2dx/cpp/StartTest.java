package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import jp.co.landeto.core.Core;
import standin.ShadowNativeBridge;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startsFromManifestAndAnswersTheGame() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertTrue(Core.getInstance().getApplication() == RuntimeEnvironment.getApplication());
        ShadowNativeBridge.calls.clear();
        NativeBridge.review(7);
        ShadowLooper.idleMainLooper();
        assertEquals("[onReviewResult(7)]", ShadowNativeBridge.calls.toString());
        long a = System.currentTimeMillis(); ShadowLooper.idleMainLooper(10000, java.util.concurrent.TimeUnit.MILLISECONDS); System.out.println("delta=" + (System.currentTimeMillis() - a) + " up=" + android.os.SystemClock.uptimeMillis());
    }
}
