/*
 * Manages Rakuten billing for one activity through the library's IabHelper. init starts setup
 * asynchronously, then queries the inventory, consumes every owned unmanaged item and resets a
 * per-SKU boolean kept in a preferences file. safePurchaseFlow sets that flag to true before
 * launching a purchase and clears it in the completion callback. If an owned unmanaged item is
 * found at the next start with its flag still true, its SKU is saved in unCommitItems, and
 * getPurchases reports it once. Every other operation except dispose returns early, or returns an
 * empty, null or false result, until setup is done. Purchase and consume calls are refused while
 * another async operation runs.
 */
package jp.co.landeto.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.co.landeto.Util;
import jp.co.landeto.blackcatmagi.R;
import jp.co.rakuten.appmarket.billing.util.IabException;
import jp.co.rakuten.appmarket.billing.util.IabHelper;
import jp.co.rakuten.appmarket.billing.util.IabResult;
import jp.co.rakuten.appmarket.billing.util.Inventory;
import jp.co.rakuten.appmarket.billing.util.Purchase;
import jp.co.rakuten.appmarket.billing.util.SkuDetails;

/**
 * 楽天市場の課金効率化用管理クラス
 * 
 */
public class IabManagerForRakuten
{
	/** システムの各種設定保持クラス */
	private SharedPreferences pref;
	
	/** 管理商品の Sku 文字列配列 */
	private String[] MANAGED_ITEMS;
	/** 非管理商品の Sku 文字列配列 */
	private String[] UNMANAGED_ITEMS;
	
	/** 楽天IABヘルパー */
	private IabHelper iabHelper;
	
	/** IAB商品群 */
	private Inventory skuData;
	
	/** 未消費のアイテム */
	private List<String> unCommitItems = new ArrayList<String>();
	
	/**
	 * コンストラクタ
	 */
	public IabManagerForRakuten()
	{
		// One boolean per SKU is stored here; it is true only between launching a purchase and
		// that purchase's completion callback.
		pref = Util.getSharedPreferences("iab_purchase_flow");
	}

	/**
	 * 課金の初期化(アクティビティ生成時に呼ぶ)
	 * 
	 * @param context コンテキスト
	 */
	public void init(final Context context)
	{
		MANAGED_ITEMS = context.getResources().getStringArray(R.array.manage_items);
		UNMANAGED_ITEMS = context.getResources().getStringArray(R.array.unmanage_items);
		
		iabHelper = new IabHelper(context, context.getString(R.string.google_app_public_key));
		iabHelper.enableDebugLogging(false);
		// Setup completes asynchronously, and until then isSetUpDone is false, so the other
		// methods take their early return.
		iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			@Override
			public void onIabSetupFinished(IabResult result)
			{
				if (result.isSuccess())
				{
					iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener()
					{
						@Override
						public void onQueryInventoryFinished(IabResult result, Inventory inventory)
						{
							if (result.isSuccess())
							{
								// 未消費アイテムの保存
								List<Purchase> list = new ArrayList<Purchase>();
								// Only unmanaged SKUs are checked. An owned one whose flag is
								// still true had a purchase launched whose completion callback
								// never cleared the flag, so it is queued for the next
								// getPurchases.
								for (String item : UNMANAGED_ITEMS)
								{
									Purchase p = inventory.getPurchase(item);
									if (p != null)
									{
										list.add(p);
										if (pref.getBoolean(item, false))
										{
											unCommitItems.add(item);
										}
									}
								}
								// 非管理アイテムをコンシュームしておく
								iabHelper.consumeAsync(list, null);
							}
							
							// 商品フローのフラグ処理
							List<String> skus = new ArrayList<String>();
							// This step runs whether or not the query succeeded. It resets every
							// SKU's flag, which is why the flags are read in the loop above before
							// they are cleared here.
							for (String s : MANAGED_ITEMS)
							{
								skus.add(s);
							}
							for (String s : UNMANAGED_ITEMS)
							{
								skus.add(s);
							}
							for (String s : skus)
							{
								pref.edit().putBoolean(s, false).commit();
							}
							
							try
							{
								// The blocking query with true also loads SKU details. If it
								// throws, skuData stays null and getDetail tries again.
								skuData = iabHelper.queryInventory(true, skus);
							}
							catch (IabException e)
							{
								e.printStackTrace();
							}
						}
					});
				}
			}
		});
	}

	/**
	 * 商品の詳細を取得する。
	 * 
	 * @param sku 商品のSKU
	 * @return 商品詳細
	 */
	public SkuDetails getDetail(String sku)
	{
		if (iabHelper == null || !iabHelper.isSetUpDone() )
			return null;
		
		// 非同期などで商品群の取得に失敗している場合は再度取得する
		if (skuData == null)
		{
			// This builds the same SKU list as init; the query then runs synchronously on the
			// caller's thread.
			List<String> skus = new ArrayList<String>();
			for (String s : MANAGED_ITEMS)
			{
				skus.add(s);
			}
			for (String s : UNMANAGED_ITEMS)
			{
				skus.add(s);
			}
			try
			{
				skuData = iabHelper.queryInventory(true, skus);
			}
			catch (IabException e)
			{
				e.printStackTrace();
			}
		}
		
		if (skuData != null)
		{
			// Returns null when the SKU has no details in the loaded inventory.
			return skuData.getSkuDetails(sku);
		}
		return null;
	}

	/**
	 * 購入済みの商品リストを取得する。
	 * 
	 * @return 購入済み商品リスト
	 */
	public List<String> getPurchases()
	{
		List<String> ret = new ArrayList<String>();
		if (iabHelper == null || !iabHelper.isSetUpDone())
			return ret;
		
		try
		{
			// 購入済みの管理商品を取得する。
			Inventory inv = iabHelper.queryInventory(false, null);
			// Only managed SKUs are read from owned purchases, because unmanaged ones were
			// consumed in init and are reported through unCommitItems instead.
			for (String item : MANAGED_ITEMS)
			{
				Purchase p = inv.getPurchase(item);
				if (p != null)
				{
					ret.add(item);
				}
			}
			for (String item : unCommitItems)
			{
				ret.add(item);
			}
			// The list is cleared after copying, so each pending SKU is reported by at most one
			// successful call; if queryInventory throws, the list is kept for the next call.
			unCommitItems.clear();
		}
		catch (IabException e)
		{
			e.printStackTrace();
		}
		
		return ret;
	}

	/**
	 * 商品を購入する。
	 * 
	 * @param act 呼び元アクティビティ
	 * @param sku 商品のSKU
	 * @param requestCode コールバック判定用のリクエストコード
	 * @param listener 購入完了のコールバックピリスナ
	 * @return 正常にリクエストを投げることができたか
	 */
	public boolean safePurchaseFlow(Activity act, final String sku, int requestCode,
			final IabHelper.OnIabPurchaseFinishedListener listener)
	{
		if (iabHelper == null || !iabHelper.isSetUpDone())
			return false;
		
		// Returning false lets the caller undo any UI shown for the purchase.
		if (iabHelper.isAsyncInProgress())
		{
			Log.e("iab", "AsyncInProgress");
			return false;
		}
		
		// 購入完了が呼ばれるフラグを有効にしておく
		pref.edit().putBoolean(sku, true).commit();
		// The flag was set before launching. If the process ends before the callback runs, it
		// stays true and init treats an owned unmanaged item as uncommitted.
		iabHelper.launchPurchaseFlow(act, sku, requestCode, new IabHelper.OnIabPurchaseFinishedListener()
		{
			@Override
			public void onIabPurchaseFinished(IabResult result,
					Purchase info)
			{
				// フラグを元に戻す
				pref.edit().putBoolean(sku, false).commit();
				// The caller's listener runs after the flag is cleared, for both success and
				// failure results.
				listener.onIabPurchaseFinished(result, info);
			}
		});
		
		return true;
	}
	
	/**
	 * アイテムのコンシュームを非同期で実行する。
	 * 
	 * @param itemInfo 購入情報
	 * @param mListener 親画面への完了コールバック
	 */
	public void consumeAsync(Purchase itemInfo, IabHelper.OnConsumeFinishedListener mListener)
	{
		if (iabHelper == null || !iabHelper.isSetUpDone())
			return;
		
		if (iabHelper.isAsyncInProgress())
		{
			Log.e("iab", "AsyncInProgress");
			return;
		}
		
		// Consumes the purchase whether its SKU is managed or unmanaged.
		iabHelper.consumeAsync(itemInfo, mListener);
	}
	
	/**
	 * 非マネージアイテムのみのコンシュームを非同期で実行する。
	 * 
	 * @param itemInfo 購入情報
	 * @param mListener 親画面への完了コールバック
	 */
	public void consumeAsyncIfNeed(Purchase itemInfo, IabHelper.OnConsumeFinishedListener mListener)
	{
		if (iabHelper == null || !iabHelper.isSetUpDone())
			return;
		
		if (iabHelper.isAsyncInProgress())
		{
			Log.e("iab", "AsyncInProgress");
			return;
		}
		
		// A purchase is consumed only if its SKU matches an unmanaged entry; for any other SKU
		// mListener is never called.
		for (String item : UNMANAGED_ITEMS)
		{
			if (item.equals(itemInfo.getSku()))
			{
				iabHelper.consumeAsync(itemInfo, mListener);
				return;
			}
		}
	}
	
	/**
	 * onActivityResult
	 *
	 * @param mRequestCode リクエストコード
	 * @param resultCode リザルドコード
	 * @param data 渡されたインテント
	 * @return iabからのonActivityResult処理
	 */
	public boolean handleActivityResult(int mRequestCode, int resultCode, Intent data)
	{
		if (iabHelper == null || !iabHelper.isSetUpDone())
			return false;
		
		// Returns whether the helper handled this result; it also returns false when setup is not
		// done.
		return iabHelper.handleActivityResult(mRequestCode, resultCode, data);
	}

	/**
	 * IAB関連の後処理
	 */
	public void dispose()
	{
		// Does nothing if init never ran.
		if (iabHelper != null)
		{
			iabHelper.dispose();
		}
	}
}
