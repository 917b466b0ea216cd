package jp.co.landeto.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;

import jp.co.landeto.blackcatmagi.R;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

/**
 * Posts a text, with an image from assets, to Twitter. The access token from the sign-in screen
 * is kept in SharedPreferences, so later posts skip the sign-in.
 */
public class TwitterClient {

	/** Request code of the sign-in screen; the activity hands its result back to this class. */
	public static final int REQUEST_SIGN_IN = 33101;

	private static final String PREF_NAME = "twitter";
	private static final String PREF_TOKEN = "token";
	private static final String PREF_TOKEN_SECRET = "token_secret";

	public interface TwitterListener {
		void onTweetSuccess();

		void onTweetFailure(TwitterException e);
	}

	private final TwitterListener listener;
	private Twitter twitter;
	private String text;
	private String image;

	public TwitterClient(Activity activity, TwitterListener listener) {
		this.listener = listener;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * @param image asset path of the image to attach; null or a missing asset posts the text alone
	 */
	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * @return the client, or null until newClient has made one
	 */
	public Twitter getInstance() {
		return twitter;
	}

	/**
	 * Makes the client from the saved access token. Without one, the sign-in screen is started
	 * for REQUEST_SIGN_IN and false is returned.
	 */
	public boolean newClient(Activity activity) {
		SharedPreferences pref = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String token = pref.getString(PREF_TOKEN, null);
		String secret = pref.getString(PREF_TOKEN_SECRET, null);
		if (token == null || secret == null) {
			activity.startActivityForResult(new Intent(activity, TwitterOAuthActivity.class), REQUEST_SIGN_IN);
			return false;
		}
		twitter = newTwitter(activity);
		twitter.setOAuthAccessToken(new AccessToken(token, secret));
		return true;
	}

	/**
	 * Saves the access token that the sign-in screen got.
	 */
	public void writeAccessToken(Activity activity) {
		AccessToken token = TwitterOAuthActivity.accessToken;
		if (token != null) {
			activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
					.putString(PREF_TOKEN, token.getToken())
					.putString(PREF_TOKEN_SECRET, token.getTokenSecret())
					.commit();
		}
	}

	/**
	 * Posts off the UI thread and answers the listener on it.
	 */
	public void commit(final Activity activity) {
		final StatusUpdate update = new StatusUpdate(text);
		if (image != null) {
			try {
				update.media(image, activity.getAssets().open(image));
			} catch (IOException e) {
				// 画像なしで投稿する
			}
		}
		final Twitter client = twitter;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					client.updateStatus(update);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onTweetSuccess();
						}
					});
				} catch (final TwitterException e) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onTweetFailure(e);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * A client with the app's consumer key. Its endpoints are twitter4j's configuration (Twitter's
	 * own unless twitter4j.properties or system properties name others).
	 */
	static Twitter newTwitter(Context context) {
		Twitter client = new TwitterFactory().getInstance();
		client.setOAuthConsumer(context.getString(R.string.twitter_consumer_key),
				context.getString(R.string.twitter_consumer_secret));
		return client;
	}
}
