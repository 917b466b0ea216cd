/*
 * Implements the purchase interface over Google Play billing through IabManager. purchase shows a
 * progress dialog, starts the flow and closes the dialog on every outcome. Results arrive through
 * onActivityResult, which the Activity must forward. restore lists owned items synchronously. Both
 * paths report skus to NativeBridge and turn ads off for the no-ads item.
 */
package jp.co.landeto.iab;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;
import com.android.vending.billing.util.SkuDetails;

import java.util.List;

import jp.co.landeto.ProgressDialog;
import jp.co.landeto.Util;
import jp.co.landeto.blackcatmagi.R;

import org.cocos2dx.cpp.NativeBridge;

public class IabGoogleAdapter extends IabAdapter
{
    /**
     * Request code of the purchase flow. onActivityResult hands every result to IabManager, whose
     * helper compares incoming results against this code.
     */
    private static final int REQUEST_IAB = 10001;
    private Activity activity;
    private IabManager iabManager;
    
    @Override
    public void init(Activity activity)
    {
        this.activity = activity;
        this.iabManager = new IabManager();
        this.iabManager.init(activity);
    }

    @Override
    public String getPriceText(final String sku)
    {
        final SkuDetails detail = iabManager.getDetail(sku);
        return detail != null ? detail.getPrice() : "";
    }
    
    @Override
    public void purchase(final String sku, final int purchaseId)
    {
        ProgressDialog.getInstance(activity).show();
        // safePurchaseFlow returns false when billing is not set up or is busy. In that case the
        // callback never runs, so the dialog is closed below.
        boolean runFlow = this.iabManager.safePurchaseFlow(activity, sku, REQUEST_IAB, new IabHelper.OnIabPurchaseFinishedListener()
        {

            public void onIabPurchaseFinished(IabResult result, Purchase info)
            {
                if (!result.isSuccess())
                {
                    Log.e("iab", result.getMessage());
                    if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED)
                    {

                    }
                    ProgressDialog.getInstance(activity).dismiss();
                }
                else
                {
                    // Only consumable skus are consumed, so managed items stay owned and restore
                    // can find them later. NativeBridge receives the requested sku, not the one in
                    // info.
                    iabManager.consumeAsyncIfNeed(info, null);
                    NativeBridge.onPurchase(sku, purchaseId);
                    ProgressDialog.getInstance(activity).dismiss();
                    // The no-ads flag is saved after the game has been told, in ad_config as
                    // isShowAd false.
                    if (info.getSku().equals(activity.getString(R.string.iab_noads_id)))
                    {
                        SharedPreferences pref = Util.getSharedPreferences("ad_config");
                        pref.edit().putBoolean("isShowAd", false).commit();
                    }
                }
            }
        });
        if(runFlow == false) {
            ProgressDialog.getInstance(activity).dismiss();
        }
        
    }
    
    @Override
    public void restore(final int restoreId)
    {
        ProgressDialog.getInstance(activity).show();
        // Runs a blocking inventory query on the calling thread. The list is empty when billing is
        // not ready or the query fails, and NativeBridge still gets onRestoreFinish.
        List<String> list = iabManager.getPurchases();
        for (String str : list)
        {
            NativeBridge.onPurchase(str, restoreId);
            if (str.equals(activity.getString(R.string.iab_noads_id)))
            {
                SharedPreferences pref = Util.getSharedPreferences("ad_config");
                pref.edit().putBoolean("isShowAd", false).commit();
            }
        }
        NativeBridge.onRestoreFinish(restoreId);
        ProgressDialog.getInstance(activity).dismiss();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A false result means the helper did not take this result, including when setup is not
        // done, so the dialog opened by purchase is closed here.
        if(iabManager.handleActivityResult(requestCode, resultCode, data) == false) {
            ProgressDialog.getInstance(activity).dismiss();
        }
    }

    @Override
    public void resume() {
    }
    
    @Override
    public void destroy()
    {
        this.iabManager.dispose();
    }
}
