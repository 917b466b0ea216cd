/*
 * Static helpers for private preferences, package version info, display size and density, a
 * reusable toast, tablet detection, connectivity and string resources. Each one reaches the
 * Application through getApp, which reads it from Core's singleton, so none of them needs a
 * Context argument.
 */
package jp.co.landeto;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import jp.co.landeto.core.Core;

/**
 * 汎用クラス
 */
public class Util {

	/** トーストオブジェクト */
	private static Toast toast;

	/**
	 * 共有設定取得.
	 * 
	 * @param prefKey 設定ファイルキー
	 * @return SharedPreferencesオブジェクト
	 */
	public static SharedPreferences getSharedPreferences(String prefKey) {
		return getApp().getSharedPreferences(prefKey, Context.MODE_PRIVATE);
	}
	
	/**
	 * パッケージ名取得.
	 * 
	 * @return パッケージ名
	 */
	public static String getPackageName() {
		return getApp().getPackageName();
	}
	
	/**
	 * バージョン名取得.
	 * 
	 * @return バージョン名
	 */
	public static String getVersionName() {
		// Stays the empty string if the package lookup throws.
		String ret = "";
		try {
			PackageInfo pi = getApp().getPackageManager().getPackageInfo(getPackageName(), 0);
			ret = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * バージョンコード取得.
	 * 
	 * @return バージョンコード
	 */
	public static int getVersionCode() {
		// Stays 0 if the package lookup throws.
		int ret = 0;
		try {
			PackageInfo pi = getApp().getPackageManager().getPackageInfo(getPackageName(), 0);
			ret = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * ディスプレイのサイズを取得
	 * 
	 * @return 縦横のサイズ
	 */
	public static int[] getDisplaySize() {
		WindowManager wm = (WindowManager) getApp().getSystemService(Context.WINDOW_SERVICE);
	    Display disp = wm.getDefaultDisplay();
	    // Filled as {width, height} in pixels.
	    int[] ret = new int[2];
	    // Display.getSize exists from API 13; older devices fall back to the deprecated getWidth
	    // and getHeight.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
	        Point size = new Point();
	        disp.getSize(size);
	        ret[0] = size.x;
	        ret[1] = size.y;
	    } else {
	        ret[0] = disp.getWidth();
	        ret[1] = disp.getHeight();
	    }
	    return ret;
	}
	
	/**
	 * 密度を取得
	 * 
	 * @return 密度
	 */
	public static float getDensity() {
		WindowManager windowManager = (WindowManager) getApp().getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		// getMetrics fills this object in place, so a new one is built on each call and handed to
		// the caller.
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		return metrics.density;
	}
	
	/**
	 * 画面の大きさを取得
	 * 
	 * @return DisplayMetrics
	 */
	public static DisplayMetrics getDisplayMetrics() {
		WindowManager windowManager = (WindowManager) getApp().getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		
		return metrics;
	}
	
	/**
     * Toast処理.
     * 
     * @param text 表示文字列
     */
    public static void toast(String text) {
    	// One Toast lives in a static field, so a new message replaces the one on screen instead
    	// of queuing behind it.
    	if(toast == null) {
    		toast = Toast.makeText(getApp(), text, Toast.LENGTH_LONG);
    	}
    	else {
    		// From Jelly Bean on, the old toast is canceled and a fresh one is built; earlier
    		// versions reuse the same toast and only swap its text.
    		if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
	    		toast.cancel();
	    		toast = Toast.makeText(getApp(), text, Toast.LENGTH_LONG);
    		}
    		else {
    			toast.setText(text);
    		}
    	}
    	toast.show();
    }
    
    /**
     * デバイスがタブレットかの判定
     * 
     * @return true:タブレット
     */
    public static boolean isTabletDevice() {
	    boolean result = false;
	    // Only an xlarge screen layout can count as a tablet, and only with one of the five listed
	    // densities; for example, an xlarge screen at 480 dpi is not in the list and returns
	    // false.
	    boolean xlarge = ((getApp().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
	                        == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	    if (xlarge) {
	        DisplayMetrics metrics = getApp().getResources().getDisplayMetrics();
	        if ((metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT)
	            || (metrics.densityDpi == DisplayMetrics.DENSITY_TV)
	            || (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM)
	            || (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH)
	            || (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH)) {
	            result = true;
	        }
	    }
	    return result;
	}
    
    /**
     * ネット接続判定
     * 
     * @return true:接続中
     */
    public static boolean isConnected() {
    	ConnectivityManager cm = (ConnectivityManager) getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A null active network means offline; otherwise the active network is fetched again and
		// its connected state is returned.
		return (ni != null) ? cm.getActiveNetworkInfo().isConnected() : false;
    }
    
    /**
     * strings.xmlの文言を取得
     * @param resId
     * @return 変換されたString
     */
    public static String getString(int resId) {
    	return getApp().getString(resId);
    }
    
    /**
     * アプリケーションを取得
     * 
     * @return Application
     */
    public static Application getApp() {
    	return Core.getInstance().getApplication();
    }
}
