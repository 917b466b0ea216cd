/*
 * Hosts the cocos2d-x game view and answers the game's requests, which reach it through the
 * NativeBridge listener registered near the end of onCreate. onCreate builds the ad helpers, the
 * billing adapter, the Twitter client and the game services helper, and stores several of them in
 * Core's user data under string keys. It also registers a receiver for home-button and screen-off
 * broadcasts. The lifecycle callbacks pass resume, pause and destroy on to these objects. Results
 * go back to the game through NativeBridge.onSNSResult, onAdResult and onReviewResult, each
 * carrying the caller's request code. The receiver and onResume share a flag, so one text popup ad
 * shows after the user returns.
 */
package org.cocos2dx.cpp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amoad.amoadsdk.AMoAdSdkWallActivity;
import com.amoad.amoadsdk.video.APVideoOnTriggerClickListener;
import com.amoad.amoadsdk.video.APVideoReward;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.GameHelper;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.socdm.d.adgeneration.ADG;
import com.unicon_ltd.konect.sdk.IKonectNotificationsCallback;
import com.unicon_ltd.konect.sdk.KonectNotificationsAPI;
import com.unity3d.ads.android.IUnityAdsListener;

import java.io.IOException;
import java.io.InputStream;

import jp.co.CAReward_Ack.CARController;
import jp.co.fullspeed.aid.AdController;
import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.co.landeto.ProgressDialog;
import jp.co.landeto.Util;
import jp.co.landeto.ad.AdColonyHelper;
import jp.co.landeto.ad.AppliPromPlayHelper;
import jp.co.landeto.ad.MyAdHelper;
import jp.co.landeto.ad.UnityAdsHelper;
import jp.co.landeto.blackcatmagi.R;
import jp.co.landeto.core.Core;
import jp.co.landeto.fello.FelloNotificationCallBack;
import jp.co.landeto.iab.IabAdapter;
import jp.co.landeto.service.GameReceiver;
import jp.co.landeto.sns.Delegate;
import jp.co.landeto.sns.TwitterClient;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import twitter4j.TwitterException;

public class AppActivity extends Cocos2dxActivity implements NativeBridge.NativeListener {

	/**
	 * Type codes sent as the first argument of NativeBridge.onSNSResult, so the game can tell
	 * which service finished; openSNSDialog also switches on them to pick its title and icon.
	 */
	private final static int SNS_TYPE_FACEBOOK = 1;
	private final static int SNS_TYPE_LINE = 2;
	private final static int SNS_TYPE_TWITTER = 3;

	/**
	 * Type codes sent as the first argument of NativeBridge.onAdResult, one for each rewarded
	 * video network.
	 */
	private final static int AD_TYPE_AD_COLONY = 1;
	private final static int AD_TYPE_APPPROMO_PLAY = 2;
	private final static int AD_TYPE_UNITY_ADS = 3;

	/**
	 * Request codes for startActivityForResult on the game services screens; their results reach
	 * onActivityResult, which hands every code to gameHelper.
	 */
	private final static int REQUEST_ACHIEVEMENTS = 20001;
	private final static int REQUEST_LEADERBOARDS = 20002;
	private final static int REQUEST_LEADERBOARD = 20003;

	private TwitterClient mTwitter;
	/**
	 * Request code of the latest postTwitter call, kept here because the success listener built in
	 * onCreate has no other way to get it; -1 until the first call, and each later call overwrites
	 * it.
	 */
	private int twRequestCode = -1;

	private AdColonyHelper adColonyHelper;
	private UnityAdsHelper unityAdsHelper;
	private AppliPromPlayHelper appliPromPlayHelper;
	private AdController aidAdController;
	private MyAdHelper myAdHelper;
	private ADG adg;
	/**
	 * Replaced by createInterstitialAd after each close and each retry, so code must read the
	 * field at each use rather than keep a reference.
	 */
	private InterstitialAd instAd;
	/** Set in onDestroy, so that a failed interstitial load no longer retries. */
	private boolean activityDestroyed;
	/**
	 * Every lifecycle method null-checks each banner before calling resume, pause or destroy on
	 * it.
	 */
	private AdView adView_h, adView_f;
	private IabAdapter iabAdapter;

	/**
	 * Set by HomeButtonReceiver when the user leaves via home or screen-off; onResume reads it and
	 * clears it.
	 */
	private boolean isShowAdTextPopup = false;
	private HomeButtonReceiver receiver;

	/**
	 * Created in onCreate and also published in Core's user data under "gameHelper"; every use in
	 * this class is null-checked first.
	 */
	protected GameHelper gameHelper;

	/**
	 * Called by the cocos2d-x base activity to build the GL view; the chooser arguments ask for
	 * 5/6/5-bit red/green/blue, no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
	 */
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// create stencil buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 画面が非アクティブの場合は、キーボードが出ないようにする
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// 音量バーを端末の音量変更ボタンで制御できるようにする
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// The overlay is laid over the GL view at full size and holds the adView_f, header, footer
		// and ad_free views; it must be added before findViewById looks any of them up.
		View frameLayout = View.inflate(this, R.layout.ads_overlay, null);
		addContentView(frameLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		//twitterライブラリインストルメント作成
		mTwitter = new TwitterClient(AppActivity.this, new TwitterClient.TwitterListener() {

			// twitterポスト成功
			@Override
			public void onTweetSuccess() {
				// Reports success with the request code saved by the latest postTwitter call.
				NativeBridge.onSNSResult(SNS_TYPE_TWITTER, twRequestCode);
			}

			// twitterポスト失敗
			@Override
			public void onTweetFailure(TwitterException e) {
				// On failure only the stack trace is printed; the game gets no result.
				e.printStackTrace();
			}
		});

		// Registers and starts the full-screen text popup spot; showImobileTextPopup later shows
		// it using the same spot id string resource.
		String publiserId = getString(R.string.imobile_textpop_publiser_id);
		String mediaId = getString(R.string.imobile_textpop_media_id);
		String spotId = getString(R.string.imobile_textpop_spot_id);
		ImobileSdkAd.registerSpotFullScreen(this, publiserId, mediaId, spotId);
		ImobileSdkAd.start(spotId);

		// The helpers must exist before Core stores them below and before their init calls further
		// down.
		appliPromPlayHelper = new AppliPromPlayHelper();
		adColonyHelper = new AdColonyHelper();
		unityAdsHelper = new UnityAdsHelper();
		myAdHelper = new MyAdHelper();
		iabAdapter = IabAdapter.createAdapter();

		// game services ////////////////////////////////////////////////////////////////////////////////////////////////
		// create the GameHelper.
		gameHelper = new GameHelper(this, GameHelper.CLIENT_GAMES);

		// start the sign-in flow.
		gameHelper.setup(new GameHelper.GameHelperListener() {
			// Both sign-in outcomes are only logged and nothing goes to the game, so each game
			// services call checks isSignedIn itself.
			public void onSignInSucceeded() {
				// handle sign-in success.
				Log.d("game service", "onSignInSucceeded") ;
			}

			public void onSignInFailed() {
				// handle sign-in failure (e.g. show Sign In button).
				Log.d("game service", "onSignInFailed") ;
			}
		});

		// Core's user data is cleared before the helpers are stored; code that reads them back
		// must use exactly these string keys, and the interstitial listener adds isReadyInstAd
		// later.
		Core.getInstance().clearUserData();
		Core.getInstance().setUserData("appliPromPlayHelper", appliPromPlayHelper);
		Core.getInstance().setUserData("adColonyHelper", adColonyHelper);
		Core.getInstance().setUserData("unityAdsHelper", unityAdsHelper);
		Core.getInstance().setUserData("iabAdapter", iabAdapter);
		Core.getInstance().setUserData("gameHelper", gameHelper);

		// AID Ad
		aidAdController = new AdController(getString(R.string.aid_media_code), this) {
            @Override
            protected void dialogQuitButtonWasClicked(Dialog dialog, View quitButton) {
            	// The quit button on the AID dialog ends the cocos side first, then dismisses the
            	// dialog.
            	NativeBridge.endCocos();
            	dialog.dismiss();
            }
        };
        aidAdController.setCreativeStyle(AdController.CreativeStyle.POPUP_IMAGE);

        // google admob
        adView_f = (AdView) findViewById(R.id.adView_f);
		// The footer banner loads once here; after that it only follows the lifecycle calls.
		AdRequest adRequestf = new AdRequest.Builder().build();
        adView_f.loadAd(adRequestf);

        // Starts the first interstitial load; later loads chain from the listener set inside.
        createInterstitialAd();
        myAdHelper.init(this);
        // A change in availability is only logged; showAdColony does not check it.
        adColonyHelper.init(this, new AdColonyAdAvailabilityListener() {
			@Override
			public void onAdColonyAdAvailabilityChange(boolean available, String zone_id) {
				Log.d("AdColony", "onAdColonyAdAvailabilityChange");
			}
		});
        appliPromPlayHelper.init(this);
		// This init listener does nothing; showUnityAds passes its own listener, which reports
		// completed views.
		unityAdsHelper.init(this, new IUnityAdsListener() {
			public void onShow() {
				// ディスプレイ表示時の処理を記述
			}

			public void onHide() {
				// ディスプレイが非表示になった時の処理を記述
			}

			public void onVideoStarted() {
				// ゲーム再生後の処理を記述
			}

			public void onVideoCompleted(String itemKey, boolean skipped) {
				// ビデオ終了後の処理を記述
			}

			public void onFetchCompleted() {
				// キャッシュ閲覧後の処理を記述
			}

			public void onFetchFailed() {
				// キャッシュ不備時の処理を記述
			}
		});

		// The billing adapter gets its results through onActivityResult, which passes it every
		// request code.
		iabAdapter.init(this);

		// Set after all helpers are built, so the listener methods below find their fields set.
		NativeBridge.getInstance().setListener(this);

		// ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when the home key is pressed, among other
		// cases; the receiver is unregistered in onDestroy.
		receiver = new HomeButtonReceiver();
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		iFilter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(receiver, iFilter);

		// Notifications are initialized with the callback before setupNotifications runs.
		IKonectNotificationsCallback callback = new FelloNotificationCallBack();
		KonectNotificationsAPI.initialize(this, callback);
		KonectNotificationsAPI.setupNotifications();

		// The static configuration fields are set before notifyAppLaunch, which receives the
		// launch intent.
		CARController.appkey = getString(R.string.car_appkey);
		CARController.cid = getString(R.string.car_cid);
		CARController.pid = getString(R.string.car_pid);
		CARController.mcwait = false;
		CARController.nor = 1;
		CARController.cpi = getString(R.string.car_cpi);
		CARController.notifyAppLaunch(this.getApplicationContext(), getIntent());
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (gameHelper != null) {
			gameHelper.onStart(this);
		}
	}

	@Override
	public void onResume () {
		super.onResume();
		// getIntent returns the intent saved by onNewIntent, so an intent delivered while the app
		// is running is processed here as well.
		KonectNotificationsAPI.processIntent(this.getIntent());

		if (aidAdController != null) {
			// Preloading runs only while the activity is resumed; onPause stops it.
			aidAdController.startPreloading();
		}
		if (adView_h != null) {
			adView_h.resume();
		}
		if (adView_f != null) {
			adView_f.resume();
		}
		if (adColonyHelper != null) {
			adColonyHelper.resume();
		}
		if (unityAdsHelper != null) {
			unityAdsHelper.resume();
		}

		iabAdapter.resume();

		// ホームボタン押下・画面オフの後に復帰したら１回だけテキストポップアップ広告を表示する
		if(isShowAdTextPopup){
			isShowAdTextPopup = false;
			showImobileTextPopup();
		}
	}

	@Override
	public void onPause () {
		// Stops preloading and pauses the banners and AdColony before super.onPause, matching the
		// resume calls in onResume.
		if (aidAdController != null) {
			aidAdController.stopPreloading();
		}
		if (adView_h != null) {
			adView_h.pause();
		}
		if (adView_f != null) {
			adView_f.pause();
		}

		if (adColonyHelper != null) {
			adColonyHelper.pause();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (gameHelper != null) {
			gameHelper.onStop();
		}
	}

	@Override
	protected void onDestroy () {
		// Ads and SDKs are released before super.onDestroy, and the receiver is unregistered;
		// unregisterReceiver throws IllegalArgumentException if the receiver was never registered.
		if (adView_h != null) {
			adView_h.destroy();
		}
		if (adView_f != null) {
			adView_f.destroy();
		}

		iabAdapter.destroy();

		ImobileSdkAd.activityDestory();
		ProgressDialog.dispose(this);
		unregisterReceiver(receiver);
		activityDestroyed = true;
		super.onDestroy();
	}

	/**
	 * Because super is not called, the default behaviour of finishing the activity on back never
	 * runs.
	 */
	@Override
	public void onBackPressed() {
		// 戻るボタンで閉じられないようにする
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent is needed so that getIntent in onResume returns this intent rather than the
		// launch intent.
		setIntent(intent);
	}

	/**
	 * 起動したアクティビティの結果を受け取る
	 */
	@Override
	protected void onActivityResult (int requestCode, int resultCode,
			Intent data) {
		// Only the Twitter branch filters on request code and result; the billing adapter and
		// gameHelper receive every result.
		super.onActivityResult(requestCode, resultCode, data);

		//twitterサービス認証処理
		if (requestCode == TwitterClient.REQUEST_SIGN_IN &&
				resultCode == RESULT_OK) {

			// Reached only for request code REQUEST_SIGN_IN with RESULT_OK. The token is stored, then a
			// client is built, and the pending text and image are committed.
			if (mTwitter != null) {
				mTwitter.writeAccessToken(this);
				//newClientで認証トークンをセットしtwitterポストテスト
				if (mTwitter.newClient(this)) {
					mTwitter.commit(this);
				}
			}
		}

		iabAdapter.onActivityResult(requestCode, resultCode, data);

		if(gameHelper != null){
			gameHelper.onActivityResult(requestCode, resultCode, data) ;
		}
	}

	@Override
	public void postTwitter(String text, String image, int requestCode) {
		// Saved before the dialog opens, so the success listener from onCreate can read it when
		// the tweet completes.
		twRequestCode = requestCode;

		// 確認ダイアログ
		openSNSDialog(new Delegate.I2<String, String>() {

			@Override
			public void invoke(String text, String image) {

				// The text edited in the dialog, not the original argument, is used. With no
				// client yet, newClient must succeed before commit; if it returns false nothing is
				// committed here, and onActivityResult commits after a successful REQUEST_SIGN_IN
				// result.
				mTwitter.setText(text);
				mTwitter.setImage(image);
				if (null == mTwitter.getInstance()) {
					if (mTwitter.newClient(AppActivity.this)) {
						mTwitter.commit(AppActivity.this);
					}
				} else {
					mTwitter.commit(AppActivity.this);
				}
			}

		}, text, image, SNS_TYPE_TWITTER);
	}

	@Override
	public void postFaceBook(String text, String image, int requestCode) {
		// 確認ダイアログは表示させない

		// FacebookのURLを開く
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com"));
		// The result is reported right after the browser opens, whatever the user does next; text
		// and image are not used.
		startActivity(intent);

		NativeBridge.onSNSResult(SNS_TYPE_FACEBOOK, requestCode);
	}

	@Override
	public void postLine(String text, int requestCode) {
		// 確認ダイアログ表示
		openSNSDialog(new Delegate.I2<String, String>() {

			@Override
			public void invoke(String text, String image) {

				// line アプリ起動処理
				String appId = "jp.naver.line.android";
				try {
					// getApplicationInfo throws NameNotFoundException when the package is not
					// installed, which sends control to the download dialog.
					getPackageManager().getApplicationInfo(appId, PackageManager.GET_META_DATA);

					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					// The text is URI-encoded so spaces and symbols survive in the path; for
					// example "a b" becomes "a%20b".
					intent.setData(Uri.parse("line://msg/text/" + Uri.encode(text)));
					startActivity(intent);

					// Reported once the app is launched, not once a message is sent.
					NativeBridge.onSNSResult(SNS_TYPE_LINE, requestCode);

				} catch (PackageManager.NameNotFoundException e) {

					// The positive button carries the dlcancel label and does nothing; the
					// negative button carries dlok and opens the download URL.
					AlertDialog.Builder builder = new AlertDialog.Builder(AppActivity.this);
					builder.setMessage(R.string.line_download_dlmess)
					       .setPositiveButton(R.string.line_download_dlcancel, new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					           }
					       })
					       .setNegativeButton(R.string.line_download_dlok, new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
									String line_download_url = getString(R.string.line_download_url);
									Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(line_download_url));
									startActivity(browserIntent);
					           }
					       });
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		}, text, null, SNS_TYPE_LINE);
	}

	/**
	 * Shows a confirmation dialog with the message prefilled and editable. OK passes the edited
	 * text and the unchanged image to the delegate, then closes. Close only dismisses, and nothing
	 * reaches the game. image is an asset path and is read only in the Twitter case.
	 */
	private void openSNSDialog(final Delegate.I2<String, String> delegate, String message, final String image, final int mode) {
		// カスタムダイアログの生成
		final Dialog dialog = new Dialog(this);
		// requestFeature must run before setContentView, or Android throws.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.sns_dialog);

		TextView snsTitle = (TextView) dialog.findViewById(R.id.text);
		ImageView snsIcon = (ImageView) dialog.findViewById(R.id.snsIcon);
		ImageView IconImg = (ImageView) dialog.findViewById(R.id.iconImage);
		// Hidden by default; only the Twitter branch shows it, once the asset image has decoded.
		IconImg.setVisibility(View.GONE);

		switch(mode) {
		case SNS_TYPE_FACEBOOK:
			// ダイアログ表示しないのでここには入ってこない
			break;

		case SNS_TYPE_LINE:
			snsTitle.setText(R.string.line_message_dlg);
			snsIcon.setImageResource(R.drawable.line);
			break;

		case SNS_TYPE_TWITTER:
			snsTitle.setText(R.string.twitter_message_dlg);
			snsIcon.setImageResource(R.drawable.twitter);

			AssetManager manager = getAssets();
			// An IOException, such as a missing asset, leaves the icon hidden, and the dialog
			// still opens.
			try {
				// assetsから画像を読み込む
				InputStream stream = manager.open(image);
				Bitmap bmp = BitmapFactory.decodeStream(stream);
				stream.close();
				IconImg.setImageBitmap(bmp);

				// 表示サイズを50dp x 50dp
				int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
						getResources().getDisplayMetrics());
				// 50 dp is converted to pixels using the display density and truncated to int; at
				// density 2.0 both sides are 100 px.
				int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
						getResources().getDisplayMetrics());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
				// left, top, right, bottom
				params.setMargins(0,8,12,2);
				// These margins are in pixels, not dp.
				IconImg.setLayoutParams(params);
				// 画像を表示
				IconImg.setVisibility(View.VISIBLE);

			} catch (IOException e) {
				// 画像はない
			}

			break;

		default:
			break;
		}

		// ダイアログのサイズを指定する
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// Only the width is forced to match the parent; the height keeps the window's value.
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(params);

		final Button btnOK = (Button) dialog.findViewById(R.id.btnOK);
		final EditText editText = (EditText) dialog.findViewById(R.id.editText);
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty text leaves the dialog open with nothing sent; text made only of spaces
				// has length of at least 1 and passes.
				String text = editText.getText().toString();
				// 空文字は投稿させない
				if (1 <= text.length()) {
					delegate.invoke(text, image);
					dialog.dismiss();
				}
			}

		});

		//btnCloseを押したらダイアログを消す
		Button btnClose = (Button) dialog.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Prefilled after the listeners are set; the user may edit it before pressing OK.
		editText.setText(message);

		// ダイアログの表示
		dialog.show();
	}

	@Override
	public void review(int requestCode) {
		String url = getString(R.string.app_link);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(intent);
		// Reported right after the store link opens, not after a review is written.
		NativeBridge.onReviewResult(requestCode);
	}

	@Override
	public void displayAdHeader(boolean isDisplay) {
		// GONE also removes the container's space from the layout, unlike INVISIBLE.
		findViewById(R.id.header).setVisibility(isDisplay ? View.VISIBLE : View.GONE);
	}

	@Override
	public void displayAdFooter(boolean isDisplay) {
		findViewById(R.id.footer).setVisibility(isDisplay ? View.VISIBLE : View.GONE);
	}

	@Override
	public void displayAGIcon(boolean isDisplay, float scale, int posX, int posY) {
		// The view is created only on the first call, and its frame is sized from that call's
		// scale, which later calls keep. Each side is 57 scaled and rounded: scale 1.5 gives
		// (int)(85.5 + 0.5) = 86.
		if (adg == null) {
			adg = new ADG(this);
			adg.setLocationId(getString(R.string.adg_location_id));
			adg.setAdFrameSize(ADG.AdFrameSize.FREE.setSize((int)(57.0f * scale + 0.5f), (int)(57.0f * scale + 0.5f)));
			ViewGroup adLayout = (ViewGroup)findViewById(R.id.ad_free);
			adLayout.addView(adg);
		}

		// A negative scale skips setAdScale, and a negative posX or posY leaves the current
		// margins unchanged.
		if (scale >= 0.0f) {
			adg.setAdScale(scale);
		}

		if (posX >= 0 && posY >= 0) {
			((ViewGroup.MarginLayoutParams)adg.getLayoutParams()).setMargins(posX, posY, 0, 0);
			// requestLayout is what makes the changed margins take effect.
			adg.requestLayout();
		}

		adg.setVisibility(isDisplay ? View.VISIBLE : View.GONE);
	}

	@Override
	public void showInterstitialAd() {
		// When no ad has loaded, nothing shows and nothing is reported. isReadyInstAd is cleared
		// before showing; onAdLoaded of the ad built on close sets it again.
		if (instAd.isLoaded()) {
			Core.getInstance().setUserData("isReadyInstAd", false);
			instAd.show();
		}
	}

	@Override
	public void showAID(boolean isExit) {
		// Skipped when nothing has loaded or a dialog is already up, so repeated calls don't stack
		// dialogs.
		if (aidAdController.hasLoadedContent() && !aidAdController.isDialogShown()) {
			aidAdController.showDialog(isExit ? AdController.DialogType.ON_EXIT : AdController.DialogType.ON_DEMAND);
		}
	}

	@Override
	public void showAppProm() {
		// Opens the wall screen; no result goes back to the game.
		Intent intent = new Intent(this, AMoAdSdkWallActivity.class);
		startActivity(intent);
	}

	@Override
	public void showAppPromPlay(int requestCode) {
		// If the helper is not ready, nothing is shown and no result is sent.
		if (appliPromPlayHelper.isReady()) {
			appliPromPlayHelper.show(this, new APVideoOnTriggerClickListener() {

				@Override
				public void onCompletedRewardJudge(APVideoReward reward) {
					// Both branches send the same result, so any completed reward judgement
					// rewards the player; the helper is then prepared again for the next show.
					if (TextUtils.isEmpty(reward.rewardAmount)) {
						// 動画リワード判定が成功した時の処理を記述
						NativeBridge.onAdResult(AD_TYPE_APPPROMO_PLAY, requestCode);
					} else {
						// 動画リワード判定・ポイント計算が成功した時の処理を記述
						NativeBridge.onAdResult(AD_TYPE_APPPROMO_PLAY, requestCode);
					}

					// 終わったら次の準備をしておく
					appliPromPlayHelper.init(AppActivity.this);
				}

				@Override
				public void onFailedToViewdAd(String errorMessage) {
					// No result is sent on failure, but the helper is still re-initialized for the
					// next show.
					Log.e("AppliPromPlayHelper", errorMessage);
					appliPromPlayHelper.init(AppActivity.this);
				}

			});
		}
	}

	@Override
	public void showAdColony(int requestCode) {
		adColonyHelper.show(new AdColonyAdListener() {

			@Override
			public void onAdColonyAdStarted(AdColonyAd ad) {
			}

			@Override
			public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
				// Rewards only when the attempt was actually shown; an attempt that did not show
				// reports nothing.
				if (ad.shown()) {
					// 動画リワード判定が成功した時の処理を記述
					NativeBridge.onAdResult(AD_TYPE_AD_COLONY, requestCode);
				}
			}

		});
	}

	@Override
	public void showUnityAds(int requestCode) {
		unityAdsHelper.show(new IUnityAdsListener() {
			public void onShow() {
				// ディスプレイ表示時の処理を記述
			}

			public void onHide() {
				// ディスプレイが非表示になった時の処理を記述
			}

			public void onVideoStarted() {
				// ゲーム再生後の処理を記述
			}

			// Only a completion that was not skipped reports the reward; the other callbacks are
			// empty.
			public void onVideoCompleted(String itemKey, boolean skipped) {
				// ビデオ終了後の処理を記述
				if (!skipped) {
					NativeBridge.onAdResult(AD_TYPE_UNITY_ADS, requestCode);
				}
			}

			public void onFetchCompleted() {
				// キャッシュ閲覧後の処理を記述
			}

			public void onFetchFailed() {
				// キャッシュ不備時の処理を記述
			}
		});
	}

	@Override
	public void showMyAd() {
		myAdHelper.show();
	}

	@Override
	public void showImobileTextPopup() {
		String spotId = getString(R.string.imobile_textpop_spot_id);
		// Shows the spot registered and started in onCreate under the same string resource.
		ImobileSdkAd.showAd(this, spotId);
	}

	/**
	 * Each call builds a fresh InterstitialAd, stores it in instAd and starts loading it.
	 * onAdLoaded marks it ready in Core, closing it builds the next one, and a failed load
	 * schedules a retry.
	 */
	private void createInterstitialAd() {
		instAd = new InterstitialAd(this);
		instAd.setAdUnitId(getString(R.string.admob_unit_id_inst));
		instAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				// A shown interstitial cannot be shown again, so a new one is built and loaded as
				// soon as it closes.
				createInterstitialAd();
			}
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				Core.getInstance().setUserData("isReadyInstAd", true);
			}
			@Override
			public void onAdFailedToLoad(final int errorCode) {
				super.onAdFailedToLoad(errorCode);
				// Retries the load 10000 ms after a failure. The new ad replaces instAd only if no
				// load has completed in the meantime and the activity is not destroyed.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// catch loaded by resume function during delay
						if (!activityDestroyed && !instAd.isLoaded()) {
							createInterstitialAd();
						}
					}
				}, 10000); // retry after 10 sec
			}
		});
		AdRequest.Builder builder = new AdRequest.Builder();
        instAd.loadAd(builder.build());
	}

	@Override
	public void purchase(String productId, int requestCode) {
		iabAdapter.purchase(productId, requestCode);
	}

	@Override
	public void restore(int requestCode) {
		iabAdapter.restore(requestCode);
	}

	@Override
	public void localNotify(String message, long secDate) {
		// message and secDate go unchanged to the alarm helper.
		GameReceiver.setLocalNotifyAlarm(this, message, secDate);
	}

	@Override
	public void gameServicesSignIn() {
		if (gameHelper != null) {
			// Starts sign-in only on request; the result is seen only through
			// gameHelper.isSignedIn.
			gameHelper.beginUserInitiatedSignIn();
		}
	}

	@Override
	public void showLeaderBoards() {
		if (gameHelper != null) {
			if (gameHelper.isSignedIn()) {
				// When not signed in, sign-in starts instead, and the game must call again to open
				// the screen.
				startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(gameHelper.getApiClient()), REQUEST_LEADERBOARDS);
			} else {
				gameHelper.beginUserInitiatedSignIn();
			}
		}
	}

	@Override
	public void showAchievement() {
		if (gameHelper != null) {
			if (gameHelper.isSignedIn()) {
				// Same pattern as showLeaderBoards: the screen opens only when signed in;
				// otherwise sign-in begins.
				startActivityForResult(Games.Achievements.getAchievementsIntent(gameHelper.getApiClient()), REQUEST_ACHIEVEMENTS);
			} else {
				gameHelper.beginUserInitiatedSignIn();
			}
		}
	}

	@Override
	public void uploadScore(String boardId, double score) {
		// Submits to the fixed leaderboard resource, not to boardId, and the score is truncated to
		// long, so 12.9 becomes 12. When not signed in, the score is dropped.
		if (gameHelper != null && gameHelper.isSignedIn()) {
			Games.Leaderboards.submitScore(gameHelper.getApiClient(), getString(R.string.google_play_game_leaderboard_id), (long)score);
		}
	}

	@Override
	public void achieve(String achieveId, double value) {
		if (gameHelper != null && gameHelper.isSignedIn()) {
			GoogleApiClient c = gameHelper.getApiClient();
			// value is truncated to int, and every threshold at or below it unlocks on each call.
			// For example, point with 60 unlocks 10, 25 and 50, and an unknown achieveId unlocks
			// nothing.
			int progress = (int)value;

			if ("point".equals(achieveId)) {
				if (progress >= 10) Games.Achievements.unlock(c, getString(R.string.google_play_game_achieve_point10));
				if (progress >= 25) Games.Achievements.unlock(c, getString(R.string.google_play_game_achieve_point25));
				if (progress >= 50) Games.Achievements.unlock(c, getString(R.string.google_play_game_achieve_point50));
				if (progress >= 100) Games.Achievements.unlock(c, getString(R.string.google_play_game_achieve_point100));
				if (progress >= 250) Games.Achievements.unlock(c, getString(R.string.google_play_game_achieve_point250));
				if (progress >= 500) Games.Achievements.unlock(c, getString(R.string.google_play_game_achieve_point500));
				if (progress >= 1000) Games.Achievements.unlock(c, getString(R.string.google_play_game_achieve_point1000));
			} else if ("play_cnt".equals(achieveId)) {
				if (progress >= 10) Games.Achievements.unlock(c, getString(R.string.google_play_game_achieve_playcnt10));
				if (progress >= 25) Games.Achievements.unlock(c, getString(R.string.google_play_game_achieve_playcnt25));
				if (progress >= 50) Games.Achievements.unlock(c, getString(R.string.google_play_game_achieve_playcnt50));
				if (progress >= 100) Games.Achievements.unlock(c, getString(R.string.google_play_game_achieve_playcnt100));
				if (progress >= 250) Games.Achievements.unlock(c, getString(R.string.google_play_game_achieve_playcnt250));
				if (progress >= 500) Games.Achievements.unlock(c, getString(R.string.google_play_game_achieve_playcnt500));
				if (progress >= 1000) Games.Achievements.unlock(c, getString(R.string.google_play_game_achieve_playcnt1000));
				if (progress >= 2500) Games.Achievements.unlock(c, getString(R.string.google_play_game_achieve_playcnt2500));
				if (progress >= 5000) Games.Achievements.unlock(c, getString(R.string.google_play_game_achieve_playcnt5000));
			} else if ("chara_num".equals(achieveId)) {
				if (progress >= 3) Games.Achievements.unlock(c, getString(R.string.google_play_game_achieve_charanum3));
				if (progress >= 5) Games.Achievements.unlock(c, getString(R.string.google_play_game_achieve_charanum5));
				if (progress >= 10) Games.Achievements.unlock(c, getString(R.string.google_play_game_achieve_charanum10));
				if (progress >= 20) Games.Achievements.unlock(c, getString(R.string.google_play_game_achieve_charanum20));
			} else if ("magic_num".equals(achieveId)) {
				if (progress >= 1) Games.Achievements.unlock(c, getString(R.string.google_play_game_achieve_magicnum1));
				if (progress >= 3) Games.Achievements.unlock(c, getString(R.string.google_play_game_achieve_magicnum3));
				if (progress >= 5) Games.Achievements.unlock(c, getString(R.string.google_play_game_achieve_magicnum5));
				if (progress >= 7) Games.Achievements.unlock(c, getString(R.string.google_play_game_achieve_magicnum7));
			}
		}
	}

	@Override
	public void launchBrowser(String url) {
		// startActivity throws ActivityNotFoundException when no installed app can handle the URL.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(intent);
	}

	/*
	 * ホームボタン押下・画面オフ時の処理
	 * */
	private class HomeButtonReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// ホームボタンが押されたとき・画面がオフになったときに呼ばれる。
			if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
					|| intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				// isShowAd defaults to true when the preference is missing; storing false turns
				// off the popup.
				Boolean isShowAd = Util.getSharedPreferences("ad_config").getBoolean("isShowAd", true);
				if(isShowAd){
					// Only sets the flag; the popup is shown by onResume when the user returns.
					isShowAdTextPopup = true;
				}
			}
		}
	}
}
