/*
 * Relays requests from static entry points onto the thread of a single Handler and forwards each
 * one to a pluggable NativeListener. Each request method packs its arguments into a Message, tags
 * it with a WHAT_ code, stores one boxed value or an Object[] in obj, and queues it on the shared
 * instance. Later, handleMessage unpacks obj by the same positions and calls the matching listener
 * method. The readiness checks, the price lookup and the analytics calls skip the queue and answer
 * at once from objects stored in Core's user data. The native methods are the channel for
 * reporting results back to native code.
 */
package org.cocos2dx.cpp;

import android.os.Handler;
import android.os.Message;

import com.google.example.games.basegameutils.GameHelper;

import jp.co.landeto.ad.AdColonyHelper;
import jp.co.landeto.ad.AppliPromPlayHelper;
import jp.co.landeto.ad.UnityAdsHelper;
import jp.co.landeto.core.Core;
import jp.co.landeto.iab.IabAdapter;

/**
 * Work requested from any thread runs later on the thread that owns this handler's Looper. The
 * no-argument Handler constructor binds to the Looper of the thread that creates the instance,
 * which here is whichever thread first initializes this class, and it throws if that thread has
 * none.
 */
public class NativeBridge extends Handler {

    /**
     * Private, so the static instance below is the only bridge; all static senders route through
     * getInstance.
     */
    private NativeBridge() {
    }

    /**
     * Created eagerly during class initialization, so the Looper binding is fixed at that moment
     * and never changes afterwards.
     */
    private static NativeBridge instance = new NativeBridge();

    public static NativeBridge getInstance() {
        return instance;
    }

    /**
     * Implemented by the host side that actually performs each action. Every method is called from
     * handleMessage on the handler's thread, with arguments already unboxed from the queued
     * Message.
     */
    public interface NativeListener {
        void postTwitter(String text, String img, int requestCode);

        void postFaceBook(String text, String img, int requestCode);

        void postLine(String text, int requestCode);

        void review(int requestCode);

        void displayAdHeader(boolean bShow);

        void displayAdFooter(boolean bShow);

        void displayAGIcon(boolean bDisplay, float rate, int xPos, int yPos);

        void showInterstitialAd();

        void showAID(boolean bForce);

        void showAppProm();

        void showAppPromPlay(int requestCode);

        void showAdColony(int requestCode);

        void showUnityAds(int requestCode);

        void showMyAd();

        void showImobileTextPopup();

        void purchase(String itemId, int requestCode);

        void restore(int requestCode);

        void localNotify(String text, long time);

        void gameServicesSignIn();

        void showLeaderBoards();

        void showAchievement();

        void uploadScore(final String boardId, double score);

        void achieve(String achieveId, double value);

        void launchBrowser(String url);
    }

    /**
     * Read when a message is handled, not when it is sent. A message queued before setListener is
     * still delivered if the listener is set before it is handled. While this is null, every
     * handled message is dropped with no callback and no error.
     */
    public NativeListener listener;

    public void setListener(NativeListener listener) {
        this.listener = listener;
    }

	/**
	 * Message codes are grouped by hundreds per area: 1xx sharing, 2xx review, 3xx ads, 4xx
	 * billing, 5xx notifications, 6xx game services, 7xx browser. Each value must be distinct
	 * because all are case labels in one switch; an unknown code matches no case and does nothing.
	 */
	private static final int WHAT_POST_TWITTER = 101;
	private static final int WHAT_POST_FACEBOOK = 102;
	private static final int WHAT_POST_LINE = 103;
	private static final int WHAT_REVIEW = 201;
	private static final int WHAT_DISPLAY_AD_HEADER = 301;
	private static final int WHAT_DISPLAY_AD_FOOTER = 302;
	private static final int WHAT_DISPLAY_AG_ICON = 303;
	private static final int WHAT_SHOW_INTERSTITIAL_AD = 304;
	private static final int WHAT_SHOW_AID = 305;
	private static final int WHAT_SHOW_APP_PROM = 306;
	private static final int WHAT_SHOW_APP_PROM_PLAY = 307;
	private static final int WHAT_SHOW_AD_COLONY = 308;
	private static final int WHAT_SHOW_UNITY_ADS = 309;
    private static final int WHAT_SHOW_MY_AD = 310;
    private static final int WHAT_SHOW_IM_TEXTPOP = 311;
	private static final int WHAT_PURCHASE = 401;
	private static final int WHAT_RESTORE = 402;

    private static final int WHAT_LOCAL_NOTIFY = 501;

    private static final int WHAT_GAME_SIGN_IN = 601;
    private static final int WHAT_SHOW_LEADER_BOARDS = 602;
    private static final int WHAT_SHOW_ACHIVEMENT = 603;
    private static final int WHAT_GAME_UPLOAD_SCORE = 604;
    private static final int WHAT_GAME_ACHIEVE = 605;

	private static final int WHAT_LAUNCH_BROWSER = 701;

	@Override
	public void handleMessage(Message msg) {
		// Each case reads msg.obj with the exact type and index its sender used. The casts throw
		// ClassCastException or ArrayIndexOutOfBoundsException if a sender and its case disagree,
		// so change both together.
		switch (msg.what) {
		case WHAT_POST_TWITTER: {
			// Layout is {text, img, requestCode}, built by postTwitter; postFaceBook uses the same
			// three slots.
			Object[] objs = (Object[]) msg.obj;
			String text = (String) objs[0];
			String img = (String) objs[1];
			// Unboxes the Integer back to int; the sender autoboxed a primitive, so this slot is
			// never null.
			int requestCode = (Integer) objs[2];

			if (listener != null)
				listener.postTwitter(text, img, requestCode);
			break;
		}

		case WHAT_POST_FACEBOOK: {
			Object[] objs = (Object[]) msg.obj;
			String text = (String) objs[0];
			String img = (String) objs[1];
			int requestCode = (Integer) objs[2];

			if (listener != null)
				listener.postFaceBook(text, img, requestCode);
			break;
		}

		case WHAT_POST_LINE: {
			Object[] objs = (Object[]) msg.obj;
			String text = (String) objs[0];
			// Only two slots here, {text, requestCode}, so requestCode sits at index 1 rather than
			// 2.
			int requestCode = (Integer) objs[1];

			if (listener != null)
				listener.postLine(text, requestCode);
			break;
		}

		case WHAT_REVIEW: {
			// Single-value messages carry the boxed value directly in obj instead of an array.
			int requestCode = (Integer) msg.obj;

			if (listener != null)
				listener.review(requestCode);

			break;
		}

		case WHAT_DISPLAY_AD_HEADER: {
			boolean bShow = (Boolean) msg.obj;
			if (listener != null)
				listener.displayAdHeader(bShow);
			break;
		}

		case WHAT_DISPLAY_AD_FOOTER: {
			boolean bShow = (Boolean) msg.obj;
			if (listener != null)
				listener.displayAdFooter(bShow);
			break;
		}

		case WHAT_DISPLAY_AG_ICON: {
			Object[] objs = (Object[]) msg.obj;
			// Layout is {bDisplay, rate, xPos, yPos}. rate comes back as Float because
			// displayAGIcon boxed a float, so a Double in this slot would fail the cast.
			boolean bDisplay = (Boolean) objs[0];
			float rate = (Float) objs[1];
			int xPos = (Integer) objs[2];
			int yPos = (Integer) objs[3];

			if (listener != null)
				listener.displayAGIcon(bDisplay, rate, xPos, yPos);
			break;
		}

		// Messages without arguments leave obj null and rely only on the code.
		case WHAT_SHOW_INTERSTITIAL_AD:
			if (listener != null)
				listener.showInterstitialAd();
			break;

		case WHAT_SHOW_AID: {
			boolean bForce = (Boolean) msg.obj;
			if (listener != null)
				listener.showAID(bForce);
			break;
		}

		case WHAT_SHOW_APP_PROM:
			if (listener != null)
				listener.showAppProm();
			break;

        case WHAT_SHOW_APP_PROM_PLAY:
            if (listener != null)
                listener.showAppPromPlay((Integer) msg.obj);
            break;

		case WHAT_SHOW_AD_COLONY: {
			int requestCode = (Integer) msg.obj;
			if (listener != null)
				listener.showAdColony(requestCode);
			break;
		}

		case WHAT_SHOW_UNITY_ADS: {
			int requestCode = (Integer) msg.obj;
			if (listener != null)
				listener.showUnityAds(requestCode);
			break;
		}

		case WHAT_SHOW_MY_AD:
			if (listener != null)
				listener.showMyAd();
			break;

		case WHAT_SHOW_IM_TEXTPOP:
			if (listener != null)
				listener.showImobileTextPopup();
			break;

		case WHAT_PURCHASE: {
			Object[] objs = (Object[]) msg.obj;
			String itemId = (String) objs[0];
			// Layout is {itemId, requestCode}, built by purchase.
			int requestCode = (Integer) objs[1];
			if (listener != null)
				listener.purchase(itemId, requestCode);
			break;
		}

		case WHAT_RESTORE: {
            int requestCode = (Integer) msg.obj;
			if (listener != null)
				listener.restore(requestCode);
			break;
		}

		case WHAT_LOCAL_NOTIFY: {
			Object[] objs = (Object[]) msg.obj;
			String text = (String) objs[0];
			// Boxed as Long by localNotify; for example, a value of 3600 reaches the listener as
			// 3600000.
			long time = (Long) objs[1];
			// seconds to milliseconds
			if (listener != null)
				listener.localNotify(text, time * 1000);
			break;
		}

        case WHAT_GAME_SIGN_IN: {
            if (listener != null)
                listener.gameServicesSignIn();
            break;
        }

        case WHAT_SHOW_LEADER_BOARDS: {
            if (listener != null)
                listener.showLeaderBoards();
            break;
        }

        case WHAT_SHOW_ACHIVEMENT: {
            if (listener != null)
                listener.showAchievement();
            break;
        }

        case WHAT_GAME_UPLOAD_SCORE: {
            Object[] objs = (Object[]) msg.obj;
            String boardId = (String) objs[0];
            // Scores travel as Double because uploadScore boxes a double; the layout is {boardId,
            // score}.
            double score = (Double) objs[1];
            if (listener != null)
                listener.uploadScore(boardId, score);
            break;
        }

        case WHAT_GAME_ACHIEVE: {
            Object[] objs = (Object[]) msg.obj;
            String achieveId = (String) objs[0];
            // Same {id, value} layout as the score case, built by achieve.
            double value = (Double) objs[1];
            if (listener != null)
                listener.achieve(achieveId, value);
            break;
        }

        case WHAT_LAUNCH_BROWSER: {
            // The url string is stored directly in obj and is null here if the caller passed null.
            String url = (String) msg.obj;
            if (listener != null)
                listener.launchBrowser(url);
            break;
        }
		}
	}

	/**
	 * Implemented in the native library; the int codes for types and results are defined there,
	 * not in this class.
	 */
	public static native void onSNSResult(int snstype, int result);

	public static native void onReviewResult(int result);

	public static native void onAdResult(int adtype, int result);

	public static native void onPurchase(String itemId, int result);

    public static native void onRestoreFinish(int result);

    /**
     * Like the other natives, this needs the native library loaded before the first call,
     * otherwise the JVM throws UnsatisfiedLinkError.
     */
    public static native void endCocos();

	/**
	 * Returns as soon as the message is queued; the share itself runs later on the handler thread.
	 */
	static void postTwitter(String text, String img, int requestCode) {
		Message msg = new Message();
		msg.what = WHAT_POST_TWITTER;
		msg.obj = new Object[] { text, img, requestCode };
		getInstance().sendMessage(msg);
	}

	static void postFaceBook(String text, String img, int requestCode) {
		Message msg = new Message();
		msg.what = WHAT_POST_FACEBOOK;
		msg.obj = new Object[] { text, img, requestCode };
		getInstance().sendMessage(msg);
	}

	static void postLine(String text, int requestCode) {
		Message msg = new Message();
		msg.what = WHAT_POST_LINE;
		msg.obj = new Object[] { text, requestCode };
		getInstance().sendMessage(msg);
	}

	static void review(int requestCode) {
		Message msg = new Message();
		msg.what = WHAT_REVIEW;
		msg.obj = requestCode;
		getInstance().sendMessage(msg);
	}

	/**
	 * Unlike the senders around them, the analytics calls go straight to Core on the calling
	 * thread without using the handler queue.
	 */
	static void sendScreen(String screen) {
		Core.getInstance().sendGAScreen(screen);
	}

	static void sendEvent(String category, String action, String label) {
		Core.getInstance().sendGAEvent(category, action, label);
	}

	/**
	 * Overload that also passes an int value along with category, action and label.
	 */
	static void sendEvent(String category, String action, String label,
			int value) {
		Core.getInstance().sendGAEvent(category, action, label, value);
	}

	static void displayAdHeader(boolean bShow) {
		Message msg = new Message();
		msg.what = WHAT_DISPLAY_AD_HEADER;
		msg.obj = bShow;
		getInstance().sendMessage(msg);
	}

	static void displayAdFooter(boolean bShow) {
		Message msg = new Message();
		msg.what = WHAT_DISPLAY_AD_FOOTER;
		msg.obj = bShow;
		getInstance().sendMessage(msg);
	}

	static void displayAGIcon(boolean bDisplay, float rate, int xPos, int yPos) {
		Message msg = new Message();
		msg.what = WHAT_DISPLAY_AG_ICON;
		msg.obj = new Object[] { bDisplay, rate, xPos, yPos };
		getInstance().sendMessage(msg);
	}

	static void showInterstitialAd() {
		Message msg = new Message();
		msg.what = WHAT_SHOW_INTERSTITIAL_AD;
		getInstance().sendMessage(msg);
	}

	static void showAID(boolean bForce) {
		Message msg = new Message();
		msg.what = WHAT_SHOW_AID;
		msg.obj = bForce;
		getInstance().sendMessage(msg);
	}

	static void showAppProm() {
		Message msg = new Message();
		msg.what = WHAT_SHOW_APP_PROM;
		getInstance().sendMessage(msg);
	}

    static void showAppPromPlay(int requestCode) {
        Message msg = new Message();
        msg.what = WHAT_SHOW_APP_PROM_PLAY;
        msg.obj = requestCode;
        getInstance().sendMessage(msg);
    }

	static void showAdColony(int requestCode) {
		Message msg = new Message();
		msg.what = WHAT_SHOW_AD_COLONY;
		msg.obj = requestCode;
		getInstance().sendMessage(msg);
	}

	static void showUnityAds(int requestCode) {
		Message msg = new Message();
		msg.what = WHAT_SHOW_UNITY_ADS;
		msg.obj = requestCode;
		getInstance().sendMessage(msg);
	}

	/**
	 * Synchronous query on the calling thread. Returns the Boolean stored under "isReadyInstAd" in
	 * Core's user data, or false when nothing is stored or the stored object is not a Boolean.
	 */
	static boolean isReadyInterstitialAd() {
		boolean bRet = false;

		Object obj = Core.getInstance().getUserData("isReadyInstAd");
		if (obj != null && obj instanceof Boolean) {
			bRet = (Boolean) obj;
		}

		return bRet;
	}

	static boolean isReadyAdColony() {
		boolean bRet = false;

		// Looks up the helper stored under this key and asks it directly; false when it is missing
		// or of another type. The AppProm Play and Unity Ads checks below follow the same pattern
		// with their own keys.
		Object obj = Core.getInstance().getUserData("adColonyHelper");
		if (obj != null && obj instanceof AdColonyHelper) {
			bRet = ((AdColonyHelper) obj).isReady();
		}

		return bRet;
	}

	static boolean isReadyAppPromPlay() {
        boolean bRet = false;

        Object obj = Core.getInstance().getUserData("appliPromPlayHelper");
        if (obj != null && obj instanceof AppliPromPlayHelper) {
            bRet = ((AppliPromPlayHelper) obj).isReady();
        }

        return bRet;
    }

	static boolean isReadyUnityAds() {
		boolean bRet = false;

		Object obj = Core.getInstance().getUserData("unityAdsHelper");
		if (obj != null && obj instanceof UnityAdsHelper) {
			bRet = ((UnityAdsHelper) obj).isReady();
		}

		return bRet;
	}

    static void showMyAd() {
        Message msg = new Message();
        msg.what = WHAT_SHOW_MY_AD;
        getInstance().sendMessage(msg);
    }

	static void showImobileTextPopup() {
		Message msg = new Message();
		msg.what = WHAT_SHOW_IM_TEXTPOP;
		getInstance().sendMessage(msg);
	}

	static void purchase(String itemId, int requestCode) {
		Message msg = new Message();
		msg.what = WHAT_PURCHASE;
		msg.obj = new Object[] { itemId, requestCode };
		getInstance().sendMessage(msg);
	}

	static void restore(int requestCode) {
        Message msg = new Message();
        msg.what = WHAT_RESTORE;
        msg.obj = requestCode;
        getInstance().sendMessage(msg);
    }

	/**
	 * Synchronous; returns "" when no IabAdapter is stored under "iabAdapter", otherwise whatever
	 * the adapter reports for itemId.
	 */
	static String getPriceText(String itemId) {
		String strRet = "";

		Object obj = Core.getInstance().getUserData("iabAdapter");
		if (obj != null && obj instanceof IabAdapter) {
			IabAdapter iabAdapter = (IabAdapter) obj;
			strRet = iabAdapter.getPriceText(itemId);
		}

		return strRet;
	}

	/**
	 * time is in seconds here; handleMessage converts it before calling the listener.
	 */
	static void localNotify(String text, long time) {
		Message msg = new Message();
		msg.what = WHAT_LOCAL_NOTIFY;
		msg.obj = new Object[]{text, time};
		getInstance().sendMessage(msg);
	}

    /**
     * The name differs from the listener method it reaches: this queues WHAT_GAME_SIGN_IN, which
     * calls gameServicesSignIn.
     */
    static void gameKitSignIn() {
        Message msg = new Message();
        msg.what = WHAT_GAME_SIGN_IN;
        getInstance().sendMessage(msg);
    }

    /**
     * Reports sign-in state at once from the GameHelper in Core's user data, or false if none is
     * stored. A sign-in queued by gameKitSignIn may not have run yet when this is called.
     */
    static boolean isGameKitSignIn() {
        boolean bRet = false;

        Object obj = Core.getInstance().getUserData("gameHelper");
        if (obj != null && obj instanceof GameHelper) {
            GameHelper gameHelper = (GameHelper) obj;
            bRet = gameHelper.isSignedIn();
        }

        return bRet;
    }

    static void showLeaderBoards() {
        Message msg = new Message();
        msg.what = WHAT_SHOW_LEADER_BOARDS;
        getInstance().sendMessage(msg);
    }

    static void showAchievement() {
        Message msg = new Message();
        msg.what = WHAT_SHOW_ACHIVEMENT;
        getInstance().sendMessage(msg);
    }

    /**
     * Packs {boardId, score} for the WHAT_GAME_UPLOAD_SCORE case.
     */
    static void uploadScore(String boardId, double score) {
        Message msg = new Message();
        msg.what = WHAT_GAME_UPLOAD_SCORE;
        msg.obj = new Object[]{boardId, score};
        getInstance().sendMessage(msg);
    }

    static void achieve(String achieveId, double value) {
        Message msg = new Message();
        msg.what = WHAT_GAME_ACHIEVE;
        msg.obj = new Object[]{achieveId, value};
        getInstance().sendMessage(msg);
    }

    /**
     * Queues the url for launchBrowser on the handler thread.
     */
    static void launchBrowser(String url) {
        Message msg = new Message();
        msg.what = WHAT_LAUNCH_BROWSER;
        msg.obj = url;
        getInstance().sendMessage(msg);
    }

}
