/*
 * Implements the purchase interface over Amazon in-app purchasing through IabManagerForAmazon,
 * which calls back onIabPurchaseFinished. Purchases and restores report each sku to NativeBridge
 * and then confirm fulfillment to the store. Restore runs on a background thread and also turns
 * ads off when the no-ads item is among the receipts.
 */
package jp.co.landeto.iab;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.Receipt;

import java.util.List;

import jp.co.landeto.ProgressDialog;
import jp.co.landeto.Util;
import jp.co.landeto.blackcatmagi.R;

import org.cocos2dx.cpp.NativeBridge;

public class IabAmazonAdapter extends IabAdapter implements IabManagerForAmazon.OnIabPurchaseFinishedListener {

    private IabManagerForAmazon iabManager;
    private Activity activity;

    public void init(Activity activity) {
        this.activity = activity;
        this.iabManager = new IabManagerForAmazon();
        // Registers this adapter as the purchase listener. purchase, restore, getPriceText and
        // resume all use iabManager, so init must come first.
        this.iabManager.init(activity, this);
    }

    public String getPriceText(final String sku)
    {
        Product detail = this.iabManager.getDetail(sku);
        // Returns an empty string when no product details are known for the sku.
        return detail != null ? detail.getPrice() : "";
    }

    public void purchase(final String itemId, final int purchaseId) {
        this.iabManager.purchase(itemId, purchaseId);
    }

    public void restore(final int restoreId)
    {
        // onPreExecute and onPostExecute run on the UI thread to show and dismiss the progress
        // dialog, while doInBackground makes the store and NativeBridge calls off that thread.
        AsyncTask<Integer, Void, Void> asyncTask = new AsyncTask<Integer, Void, Void>()
        {
            @Override
            protected void onPreExecute()
            {
                ProgressDialog.getInstance(activity).show();
            }

            @Override
            protected Void doInBackground(Integer... integers)
            {
                List<Receipt> list = iabManager.getPurchases();
                for (Receipt receipt : list)
                {
                    String sku = receipt.getSku();
                    NativeBridge.onPurchase(sku, integers[0]);
                    // Each receipt is reported to NativeBridge before its fulfillment is
                    // confirmed, and the restore id goes with every sku.
                    PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);

                    // Owning the no-ads item is saved in ad_config as isShowAd false.
                    if (sku.equals(activity.getString(R.string.iab_noads_id)))
                    {
                        SharedPreferences pref = Util.getSharedPreferences("ad_config");
                        pref.edit().putBoolean("isShowAd", false).commit();
                    }
                }
                // Sent once after all receipts are handled, even when the list is empty.
                NativeBridge.onRestoreFinish(integers[0]);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                ProgressDialog.getInstance(activity).dismiss();
            }
        };
        // The thread pool executor lets this run alongside other AsyncTasks instead of waiting in
        // the default serial queue.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, restoreId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    @Override
    public void resume()
    {
        iabManager.resume();
    }

    @Override
    public void destroy()
    {
    }

    public void onIabPurchaseFinished(PurchaseResponse response, int purchaseId) {
        PurchaseResponse.RequestStatus status = response.getRequestStatus();

        // Only SUCCESSFUL responses reach NativeBridge; every other status is dropped without a
        // callback.
        switch (status) {
            case SUCCESSFUL:
                Receipt receipt = response.getReceipt();
                NativeBridge.onPurchase(receipt.getSku(), purchaseId);
                PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
                break;
            default:
                break;
        }
    }
}
