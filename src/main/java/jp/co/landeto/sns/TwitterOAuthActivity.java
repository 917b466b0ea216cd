/*
 * Runs the sign-in across threads. onCreate fetches a request token off the UI thread and loads
 * its authorization URL in the WebView. The WebView client catches the callback URL and passes its
 * verifier to getAccessToken, which does the exchange on another thread. Every ending goes through
 * finishWith, which sets the result on the UI thread. requestToken is written by the first worker
 * and read by the WebView client, so a callback that arrives before it is set cancels.
 */
package jp.co.landeto.sns;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.landeto.blackcatmagi.R;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Twitter sign-in (OAuth 1.0a): the authorization page in a WebView; the callback URL's
 * oauth_verifier is exchanged for an access token. Finishes with RESULT_OK and the token held for
 * TwitterClient.writeAccessToken, or RESULT_CANCELED on failure or back.
 */
public class TwitterOAuthActivity extends Activity {

	/** The token of the last sign-in that succeeded. */
	static AccessToken accessToken;

	private Twitter twitter;
	private RequestToken requestToken;
	private String callbackUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		callbackUrl = getString(R.string.twitter_callback_url);
		twitter = TwitterClient.newTwitter(this);

		final WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Pages other than the callback load normally in the WebView.
				if (!url.startsWith(callbackUrl)) {
					return false;
				}
				String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
				// A callback without a verifier, or one that arrives before the request token
				// exists, ends with RESULT_CANCELED.
				if (verifier == null || requestToken == null) {
					finishWith(RESULT_CANCELED);
				} else {
					getAccessToken(verifier);
				}
				return true;
			}
		});
		setContentView(webView);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					requestToken = twitter.getOAuthRequestToken(callbackUrl);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							webView.loadUrl(requestToken.getAuthorizationURL());
						}
					});
				} catch (TwitterException e) {
					e.printStackTrace();
					// finishWith posts to the UI thread, so it may be called from this worker
					// thread.
					finishWith(RESULT_CANCELED);
				}
			}
		}).start();
	}

	private void getAccessToken(final String verifier) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The static field is written before finishWith, so it is already set when the
					// caller receives RESULT_OK.
					accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
					finishWith(RESULT_OK);
				} catch (TwitterException e) {
					e.printStackTrace();
					finishWith(RESULT_CANCELED);
				}
			}
		}).start();
	}

	private void finishWith(final int resultCode) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setResult(resultCode);
				finish();
			}
		});
	}
}
