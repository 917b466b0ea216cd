/*
 * These tests exercise sharing from the game. A Twitter post goes through an edit dialog, then a
 * one-time OAuth sign-in in TwitterOAuthActivity against TwitterApiServer, and then the status
 * upload; LINE, Facebook and the browser are opened through intents. Successes reach the game as
 * onSNSResult lines in calls, and failures must add none. The sign-in result is handed to the main
 * activity by calling its onActivityResult directly.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import jp.co.landeto.blackcatmagi.R;
import jp.co.landeto.sns.TwitterOAuthActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.TwitterApiServer;

@RunWith(RobolectricTestRunner.class)
public class SharingTest extends AppTestBase {

    /**
     * The server starts once for the whole class and its statuses carry across tests, so each test
     * compares against the count it took at its start.
     */
    @BeforeClass
    public static void startTwitterApi() throws Exception {
        TwitterApiServer.start();
    }

    /** The game asks for a post; the user edits the text and presses OK. */
    private void post(String typed, String image, int requestCode) {
        // The game's text is replaced by what the user types, so the typed text is what gets
        // posted.
        NativeBridge.postTwitter("from the game", image, requestCode);
        idle();
        // The latest dialog is the edit dialog that postTwitter just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(typed);
        dialog.findViewById(R.id.btnOK).performClick();
        idle();
    }

    /** Runs the sign-in screen that the app started; the user accepts, or follows the given URL. */
    private ActivityController<TwitterOAuthActivity> signIn(String callbackUrl) throws Exception {
        // 33101 is the sign-in screen's request code, and deliver reuses it.
        ShadowActivity.IntentForResult started = nextStarted();
        assertEquals(33101, started.requestCode);
        // The activity is built from the started intent, so the sign-in screen receives what the
        // app passed to it.
        ActivityController<TwitterOAuthActivity> signIn = Robolectric.buildActivity(TwitterOAuthActivity.class, started.intent).setup();
        final WebView webView = (WebView) ((ViewGroup) signIn.get().findViewById(android.R.id.content)).getChildAt(0);
        // The WebView loads the authorize URL asynchronously, so the test waits until a URL
        // appears.
        await(() -> shadowOf(webView).getLastLoadedUrl() != null);
        if (callbackUrl == null) {
            // When no URL is given, the authorize page is fetched directly without following
            // redirects, so its Location header gives the callback URL the user would be sent to.
            HttpURLConnection authorize = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
            authorize.setInstanceFollowRedirects(false);
            callbackUrl = authorize.getHeaderField("Location");
        }
        // The WebViewClient must claim the callback URL instead of letting the WebView load it;
        // handling that URL finishes the activity with its result.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, callbackUrl));
        await(() -> signIn.get().isFinishing());
        // Robolectric does not pass a finished activity's result back to the app's activity, so
        // deliver does it.
        deliver(signIn.get());
        return signIn;
    }

    private void deliver(Activity signIn) {
        // onActivityResult is protected, so it is called by reflection with request code 33101,
        // the sign-in's result code and no data.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onActivityResult",
                ClassParameter.from(int.class, 33101), ClassParameter.from(int.class, shadowOf(signIn).getResultCode()),
                ClassParameter.from(Intent.class, null));
    }

    private int posted() {
        return TwitterApiServer.statuses.size();
    }

    @Test
    public void twitterSignsInOnceThenPosts() throws Exception {
        int before = posted();
        post("hello", "share.png", 3);
        signIn(null);
        // In onSNSResult(3, 3), the first 3 is Twitter's service number (LINE reports 2 and
        // Facebook 1) and the second 3 is the request code given to post.
        await(() -> calls.contains("onSNSResult(3, 3)"));
        // The image name is added in brackets, so "hello" with share.png is posted as "hello
        // [share.png]".
        assertEquals("hello [share.png]", TwitterApiServer.statuses.get(before));

        // The token from the first sign-in is kept, so the second post starts no sign-in screen.
        post("again", "share.png", 4);
        await(() -> calls.contains("onSNSResult(3, 4)"));
        assertNull(nextStarted());
        assertEquals(before + 2, posted());
    }

    @Test
    public void emptyTextKeepsTheDialogOpenAndPostsNothing() {
        // Empty text is refused: the dialog stays open and no sign-in starts.
        post("", "share.png", 3);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(nextStarted());
    }

    @Test
    public void cancelledOrFailedSignInPostsAndReportsNothing() throws Exception {
        int before = posted();
        post("hello", "share.png", 3);
        // The sign-in is built here without the helper so the user can back out; back gives
        // RESULT_CANCELED, which is then delivered.
        ActivityController<TwitterOAuthActivity> signIn = Robolectric.buildActivity(TwitterOAuthActivity.class, nextIntent()).setup();
        signIn.get().onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(signIn.get()).getResultCode());
        deliver(signIn.get());

        post("hello", "share.png", 3);
        // A wrong verifier makes the token exchange fail, so this sign-in also ends cancelled.
        signIn("blackcatmagi://twitter_callback?oauth_token=x&oauth_verifier=wrong");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(signIn.get()).getResultCode());
        // The sleep gives any background network work time to finish before idle(), so a late post
        // or callback would be caught.
        Thread.sleep(200);
        idle();
        assertEquals(before, posted());
        // Neither cancelled path may call back into the game.
        assertTrue(calls.isEmpty());
    }

    @Test
    public void postWithoutItsImagePostsTheText() throws Exception {
        int before = posted();
        // A missing image file does not stop the post; the status holds only the text.
        post("text only", "nosuch.png", 5);
        signIn(null);
        await(() -> calls.contains("onSNSResult(3, 5)"));
        assertEquals("text only", TwitterApiServer.statuses.get(before));
    }

    @Test
    public void failedPostReportsNothing() throws Exception {
        // Stored credentials skip the sign-in; the server refuses this token, so the post fails
        // and nothing is reported.
        activity.getSharedPreferences("twitter", Context.MODE_PRIVATE).edit()
                .putString("token", "revoked").putString("token_secret", "x").commit();
        post("hello", "share.png", 3);
        Thread.sleep(500);
        idle();
        assertTrue(calls.isEmpty());
    }

    @Test
    public void lineOpensWhenInstalledElseOffersTheDownload() {
        // Without LINE installed, OK leads to a download offer, and its negative button opens the
        // download page without reporting anything.
        NativeBridge.postLine("hi there", 5);
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        idle();
        AlertDialog download = (AlertDialog) ShadowDialog.getLatestDialog();
        download.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(activity.getString(R.string.line_download_url), nextIntent().getDataString());
        assertTrue(calls.isEmpty());

        // Registering LINE's package with the shadow package manager makes the app treat LINE as
        // installed.
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        line.applicationInfo = new ApplicationInfo();
        line.applicationInfo.packageName = line.packageName;
        shadowOf(activity.getPackageManager()).installPackage(line);
        NativeBridge.postLine("hi there", 5);
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        idle();
        assertEquals("line://msg/text/hi%20there", nextIntent().getDataString());
        assertEquals(Arrays.asList("onSNSResult(2, 5)"), calls);
    }

    @Test
    public void facebookOpensThePageAndReports() {
        NativeBridge.postFaceBook("x", "y", 6);
        idle();
        // The given text and image do not appear in the intent; only the site opens, and
        // onSNSResult(1, 6) is reported.
        assertEquals("https://www.facebook.com", nextIntent().getDataString());
        assertEquals(Arrays.asList("onSNSResult(1, 6)"), calls);
    }

    @Test
    public void browserOpensTheUrl() {
        NativeBridge.launchBrowser("https://example.com/");
        idle();
        Intent intent = nextIntent();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/", intent.getDataString());
    }
}
