/*
 * Connects the game's native side to Rakuten billing through IabManagerForRakuten. Purchase and
 * restore show a progress dialog while they run and report results through NativeBridge. Buying or
 * restoring the no-ads SKU also writes isShowAd false to the ad_config preferences. init must be
 * called first, because it creates the manager and stores the activity the dialog uses.
 */
package jp.co.landeto.iab;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.List;

import jp.co.landeto.ProgressDialog;
import jp.co.landeto.Util;
import jp.co.landeto.blackcatmagi.R;
import jp.co.rakuten.appmarket.billing.util.IabHelper;
import jp.co.rakuten.appmarket.billing.util.IabResult;
import jp.co.rakuten.appmarket.billing.util.Purchase;
import jp.co.rakuten.appmarket.billing.util.SkuDetails;

import org.cocos2dx.cpp.NativeBridge;

public class IabRakutenAdapter extends IabAdapter
{
	/** リクエストコード */
	private static final int REQUEST_IAB = 10001;
	
	/** 楽天IAB管理クラス */
	private IabManagerForRakuten iabManager;
	/** 呼び元アクティビティ */
	private Activity activity;

	@Override
	public void init(Activity activity)
	{
		this.activity = activity;
		// 楽天IAB管理クラスの初期化
		iabManager = new IabManagerForRakuten();
		iabManager.init(activity);
	}
	
	@Override
	public String getPriceText(String productId)
	{
		SkuDetails info = iabManager.getDetail(productId);
		// Prefixes the price with a single backslash character, and returns an empty string when
		// details are unknown.
		if (info != null)
			return "\\" + info.getPrice();
		return "";
	}
	
	@Override
	public void purchase(final String productId, final int requestCode)
	{
		ProgressDialog.getInstance(activity).show();
		// The helper is always launched with REQUEST_IAB, while the caller's requestCode is kept
		// by the closure and passed only to NativeBridge.onPurchase.
		boolean startResult = iabManager.safePurchaseFlow(activity, productId, REQUEST_IAB, new IabHelper.OnIabPurchaseFinishedListener()
		{
			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase info)
			{
				// On failure the native side gets no callback, and only the dialog is closed.
				if (!result.isSuccess())
				{
					// Handle error
					Log.e("iab", result.getMessage());
					// すでに購入済みの場合
					if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED)
					{
					}
					
					ProgressDialog.getInstance(activity).dismiss();
				}
				else
				{
					// Unmanaged items are consumed so they can be bought again; managed ones are
					// left owned.
					iabManager.consumeAsyncIfNeed(info, null);
					
					// 購入完了コールバック
					NativeBridge.onPurchase(productId, requestCode);
					ProgressDialog.getInstance(activity).dismiss();
					// 広告解除アイテムの場合設定を変更
					if (info.getSku().equals(activity.getString(R.string.iab_noads_id)))
					{
						SharedPreferences pref = Util.getSharedPreferences("ad_config");
						pref.edit().putBoolean("isShowAd", false).commit();
					}
				}
			}
		});
		
		// When the flow cannot start, the callback never runs, so the dialog is closed here
		// instead.
		if (!startResult)
		{
			ProgressDialog.getInstance(activity).dismiss();
		}
	}
	
	@Override
	public void restore(int requestCode)
	{
		ProgressDialog.getInstance(activity).show();
		// getPurchases blocks this thread on the inventory query. Each SKU is reported with the
		// restore's request code, then onRestoreFinish is called once, even for an empty list.
		List<String> purchases = iabManager.getPurchases();
		for (String s : purchases)
		{
			// 購入完了コールバック
			NativeBridge.onPurchase(s, requestCode);
			// 広告解除アイテムの場合設定を変更
			if (s.equals(activity.getString(R.string.iab_noads_id)))
			{
				SharedPreferences pref = Util.getSharedPreferences("ad_config");
				pref.edit().putBoolean("isShowAd", false).commit();
			}
		}
		// 検証完了コールバック
		NativeBridge.onRestoreFinish(requestCode);
		// プログレスの非表示
		ProgressDialog.getInstance(activity).dismiss();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// When the helper does not handle the result, no purchase callback will close the dialog,
		// so it is closed here.
		if (!iabManager.handleActivityResult(requestCode, resultCode, data))
		{
			ProgressDialog.getInstance(activity).dismiss();
		}
	}

	@Override
	public void resume()
	{
	}

	@Override
	public void destroy()
	{
		iabManager.dispose();
	}	
}
