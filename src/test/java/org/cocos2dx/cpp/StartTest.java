/*
 * Checks that the manifest's application class is the one Core holds, and that a review request
 * reports back to the game with its request code and opens the app's link from resources.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import jp.co.landeto.core.Core;
import jp.co.landeto.core.CoreApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void startsFromTheManifestAndAnswersTheGame() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CoreApplication);
        assertSame(RuntimeEnvironment.getApplication(), Core.getInstance().getApplication());

        // The 7 comes back to the game as onReviewResult(7).
        NativeBridge.review(7);
        idle();

        assertEquals("[onReviewResult(7)]", calls.toString());
        Intent intent = nextIntent();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(jp.co.landeto.blackcatmagi.R.string.app_link), intent.getDataString());
    }
}
