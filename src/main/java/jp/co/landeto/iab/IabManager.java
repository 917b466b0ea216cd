/*
 * Wraps IabHelper for Google Play billing, splitting skus into managed items, which stay owned,
 * and unmanaged ones, which are consumed. init starts setup. Once setup succeeds, it consumes
 * owned unmanaged purchases, notes those whose flow was interrupted, and caches sku details. The
 * other methods return empty results or do nothing until setup is done. A per-sku flag in the
 * iab_purchase_flow preferences is true only while a purchase flow is open. This lets a restart
 * find purchases whose result callback never arrived, and getPurchases hands those out once.
 */
package jp.co.landeto.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.vending.billing.util.IabException;
import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.android.vending.billing.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;

import jp.co.landeto.Util;
import jp.co.landeto.blackcatmagi.R;

public class IabManager
{
    /**
     * Preferences are obtained when the object is constructed, before init runs.
     */
    private SharedPreferences pref = Util.getSharedPreferences("iab_purchase_flow");
    private IabHelper iabHelper;
    /**
     * Cached details for all skus. Null until a query succeeds; getDetail retries while it stays
     * null.
     */
    private Inventory skuData;
    /**
     * Unmanaged skus found owned at startup with their flow flag still set; getPurchases returns
     * and then clears them.
     */
    private List<String> unCommitItems = new ArrayList<>();
    private String[] MANAGED_ITEMS;
    private String[] UNMANAGED_ITEMS;

    public void init(Context context)
    {
        // Managed skus are reported by getPurchases; unmanaged skus are consumed on purchase and
        // at startup.
        this.MANAGED_ITEMS = context.getResources().getStringArray(R.array.manage_items);
        this.UNMANAGED_ITEMS = context.getResources().getStringArray(R.array.unmanage_items);
        this.iabHelper = new IabHelper(context, context.getString(R.string.google_app_public_key));
        this.iabHelper.enableDebugLogging(false);
        this.iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
        {
            public void onIabSetupFinished(IabResult result)
            {
                if (result.isSuccess())
                {
                    iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener()
                    {
                        public void onQueryInventoryFinished(IabResult result,
                                                             Inventory inventory)
                        {
                            // When the query fails, nothing is consumed, but flags are still reset
                            // and details are still queried below.
                            if(result.isSuccess()) {
                                List<Purchase> list = new ArrayList<>();
                                for (String sku : UNMANAGED_ITEMS) 
                                {
                                    Purchase p = inventory.getPurchase(sku);
                                    if (p != null)
                                    {
                                        list.add(p);
                                        // A flag still true means a flow for this sku started and
                                        // its callback never cleared it, so the sku is kept for
                                        // the next restore.
                                        boolean isPurchaseFlow = pref.getBoolean(sku, false);
                                        if (isPurchaseFlow) unCommitItems.add(sku);
                                    }
                                }

                                // Consumption is started for all found unmanaged purchases in one
                                // call, with no listener.
                                iabHelper.consumeAsync(list, null);
                            }

                            List<String> skus = new ArrayList<String>();
                            for (String str : MANAGED_ITEMS) skus.add(str);
                            for (String str : UNMANAGED_ITEMS) skus.add(str);
                            // Flags are reset only after being read above; clearing them first
                            // would lose the interrupted purchases. Every sku ends up false,
                            // managed ones included.
                            for (String sku : skus) pref.edit().putBoolean(sku, false).commit();

                            try
                            {
                                // Passing true asks for details of the listed skus; on
                                // IabException, skuData stays null.
                                skuData = iabHelper.queryInventory(true, skus);
                            } catch (IabException e)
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
     * 商品詳細情報を取得
     * @param sku　商品ID
     * @return 商品詳細情報(null許可)
     */
    public SkuDetails getDetail(final String sku)
    {
        // Returns null until setup is done. After that, it fills the cache on first use and looks
        // the sku up, giving null for a sku without details or when the query fails.
        if(iabHelper != null && iabHelper.isSetUpDone())
        {
            SkuDetails ret = null;

              if (this.skuData == null)
              {
                  List<String> skus = new ArrayList<String>();
                  for (String str : MANAGED_ITEMS) skus.add(str);
                  for (String str : UNMANAGED_ITEMS) skus.add(str);

                  try
                  {
                      this.skuData = iabHelper.queryInventory(true, skus);
                  } catch (IabException e)
                  {
                      e.printStackTrace();
                  }
              }

              if (this.skuData != null) {
                  ret = this.skuData.getSkuDetails(sku);
              }
              return ret;
        }

        return null;
    }

    /**
     * 購入済みアイテムを取得
     * @return skuのリスト
     */
    public List<String> getPurchases()
    {
        List<String> ret = new ArrayList<String>();

        if( iabHelper != null && iabHelper.isSetUpDone())
        {
            try
            {
                // Passing false skips product details, so only owned purchases are queried.
                Inventory inv = iabHelper.queryInventory(false, null);
                for (String sku : MANAGED_ITEMS)
                {
                    Purchase p = inv.getPurchase(sku);
                    if (p != null) ret.add(sku);
                }

                // These are appended after the managed skus. With A owned and C pending, the
                // result is [A, C], and the next call gives [A].
                for (String sku : unCommitItems)
                {
                    ret.add(sku);
                }

                unCommitItems.clear();
            } catch (IabException e)
            {
                // A failed query returns an empty list and leaves unCommitItems for the next call,
                // since the clear above is skipped.
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * @return 購入処理がスタートすればtrueを返す、falseだとこの後処理が呼ばれることがない
     */
    public boolean safePurchaseFlow(final Activity act, final String sku, int requestCode,
                                    final IabHelper.OnIabPurchaseFinishedListener listener)
    {
        boolean ret = false;
        
        // Returns false when setup is not done or another async operation is running; the caller
        // then gets no callback.
        if(iabHelper != null && iabHelper.isSetUpDone())
        {
            if (iabHelper.isAsyncInProgress())
            {
                Log.e("iab","AsyncInProgress");
            }
            else
            {
                // The flag is written before the flow launches and cleared in the callback before
                // the caller's listener runs, so it stays true only if the flow never reports
                // back.
                pref.edit().putBoolean(sku, true).commit();
                iabHelper.launchPurchaseFlow(act, sku, requestCode, new IabHelper.OnIabPurchaseFinishedListener()
                {
                    @Override
                    public void onIabPurchaseFinished(IabResult iabResult, Purchase purchase)
                    {
                        pref.edit().putBoolean(sku, false).commit();
                        listener.onIabPurchaseFinished(iabResult, purchase);
                    }
                });
                
                ret = true;
            }
        }
        
        return ret;
    }
    
    public void consumeAsync(Purchase purchase, IabHelper.OnConsumeFinishedListener listener)
    {
        if(iabHelper != null && iabHelper.isSetUpDone())
        {
            // When setup is not done or the helper is busy, the consume is dropped and the
            // listener is never called.
            if (iabHelper.isAsyncInProgress())
            {
                Log.e("iab","AsyncInProgress");
            }
            else
            {
                iabHelper.consumeAsync(purchase, listener);
            }
        }
    }
    
    public void consumeAsyncIfNeed(Purchase purchase, IabHelper.OnConsumeFinishedListener listener)
    {
        if(iabHelper != null && iabHelper.isSetUpDone())
        {
            if (iabHelper.isAsyncInProgress())
            {
                Log.e("iab","AsyncInProgress");
            }
            else
            {
                // Only skus in UNMANAGED_ITEMS are consumed; a managed purchase passes through
                // untouched.
                for (String sku : UNMANAGED_ITEMS)
                {
                    if (sku.equals(purchase.getSku()))
                    {
                        iabHelper.consumeAsync(purchase, listener);
                        return;
                    }
                }
            }
        }
    }
    
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false without touching the helper when setup is not done.
        return (iabHelper != null && iabHelper.isSetUpDone()) ? iabHelper.handleActivityResult(requestCode, resultCode, data) : false;
    }
    
    public void dispose()
    {
        // Skips disposal when init never ran.
        if (iabHelper != null) iabHelper.dispose();
    }
}
