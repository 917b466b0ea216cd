/*
 * Wraps Amazon in-app purchasing behind a small API. init reads the managed and unmanaged SKU
 * lists from resources and registers this object as the purchasing listener. It then fires three
 * asynchronous requests: user data, purchase updates and product data. Their responses arrive in
 * the listener callbacks and fill userData, purchasedItems and products. getPurchases blocks its
 * caller on this object's monitor until onPurchaseUpdatesResponse sets isReceiptUpdate and calls
 * notifyAll, or until ten seconds pass. purchase stores the caller's request code under the
 * returned request id, and onPurchaseResponse looks it up to hand it back to the listener.
 */
package jp.co.landeto.iab;

import android.content.Context;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.landeto.blackcatmagi.R;

/**
 * The store delivers every response to this instance, so the object passed to registerListener in
 * init must stay alive while requests are pending.
 */
public class IabManagerForAmazon implements PurchasingListener
{
	
	private static final String TAG = "amazon iap";

	/** 管理商品の Sku 文字列配列 */
	private String[] MANAGED_ITEMS;
	/** 非管理商品の Sku 文字列配列 */
	private String[] UNMANAGED_ITEMS;
	
	/** 商品情報 */
	private Map<String, Product> products;
	
	/** ユーザの購入情報 */
	private List<Receipt> purchasedItems = new ArrayList<Receipt>();
	
	/** リクエストコード */
	private Map<String, Integer> purchaseReqCodes = new HashMap<String, Integer>();

	/** ユーザ情報 */
	private UserData userData;

	/** 購入完了のコールバッククラス */
	private OnIabPurchaseFinishedListener listener;
	
	/** レシート情報の受信フラグ */
	private boolean isReceiptUpdate;
	
	/**
	 * 課金の初期化(アクティビティ生成時に呼ぶ)
	 * 
	 * @param context コンテキスト
	 * @param listener 課金結果のコールバックピリスナ
	 */
	public void init(final Context context, final OnIabPurchaseFinishedListener listener)
	{
		// Both arrays are read here and merged into one set below, so a SKU listed in both is
		// requested only once.
		MANAGED_ITEMS = context.getResources().getStringArray(R.array.manage_items);
		UNMANAGED_ITEMS = context.getResources().getStringArray(R.array.unmanage_items);
		this.listener = listener;

		// Registering before the requests at the end of init lets their responses reach this
		// object's callbacks.
		PurchasingService.registerListener(context, this);
		Log.d(TAG, "registering PurchasingListener");
		Log.d(TAG, "IS_SANDBOX_MODE:" + PurchasingService.IS_SANDBOX_MODE);
		
		// The HashSet drops duplicates: with 3 managed and 2 unmanaged SKUs of which one is
		// shared, 4 SKUs are requested.
		Set<String> productSkus = new HashSet<String>();

		for (String item : MANAGED_ITEMS)
		{
			productSkus.add(item);
		}
		for (String item : UNMANAGED_ITEMS)
		{
			productSkus.add(item);
		}
		
		PurchasingService.getUserData();
		// Passing true asks for the full receipt history rather than only changes since the last
		// call; this response is the one that releases callers blocked in getPurchases.
		PurchasingService.getPurchaseUpdates(true);
		// Use the productSkus to call the Product Data API.
		PurchasingService.getProductData(productSkus);
	}

	/**
	 * 課金の初期化(onResume時に呼ぶ)
	 */
	public void resume()
	{
	}

	/**
	 * 商品の詳細を取得する。
	 * 
	 * @param sku 商品のSKU
	 * @return 商品詳細
	 */
	public Product getDetail(String sku)
	{
		// products stays null until a successful product data response arrives, so lookups made
		// before that, or after a failed response, return null, as does a SKU the store did not
		// return.
		if (products != null)
			return products.get(sku);
		return null;
	}

	/**
	 * 購入済みの商品リストを取得する。
	 * 
	 * @return 購入済み商品リスト
	 */
	public synchronized List<Receipt> getPurchases()
	{
		Log.i(TAG, "getPurchases");
		// wait releases the monitor, which lets the synchronized block in
		// onPurchaseUpdatesResponse enter and notify. A notify, a 10000 ms timeout or an interrupt
		// all end the wait, and the list is then returned in whatever state it has, possibly
		// empty.
		if (!isReceiptUpdate)
		{
			try
			{
				wait(10000);
			}
			catch (InterruptedException e)
			{
			}
		}
		// The field itself is returned, so receipts the callback adds later also appear in the
		// caller's list.
		return purchasedItems;
	}

	/**
	 * 商品を購入する。
	 * 
	 * @param sku 商品のSKU
	 * @param requestCode コールバック判定用のリクエストコード
	 */
	public void purchase(String sku, int requestCode)
	{
		// The call returns at once with a RequestId, and the outcome arrives later in
		// onPurchaseResponse. The map key is the id's string form, which is the same form used for
		// the lookup there.
		RequestId requestId = PurchasingService.purchase(sku);
		// 購入リクエスト時のリクエストコードを保持
		purchaseReqCodes.put(requestId.toString(), requestCode);
		Log.d(TAG, "purchase: requestId (" + requestId + ")");
	}

    @Override
    public void onUserDataResponse(final UserDataResponse response)
    {
    	
        // Only SUCCESSFUL stores userData; on the other statuses any earlier value is kept.
        final UserDataResponse.RequestStatus status = response.getRequestStatus();

        switch(status) {
                case SUCCESSFUL:
                        userData = response.getUserData();                       
                        Log.v(TAG, String.format("UserId: %s\n Marketplace: %s", userData.getUserId(), userData.getMarketplace()));
                        break;
                case FAILED:
                        Log.v(TAG, "UserDataRequestStatus: FAILED");
                        break;
                case NOT_SUPPORTED:
                	Log.v(TAG, "UserDataRequestStatus: NOT_SUPPORTED");
                        break;
        }
    }

	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response)
    {
        final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();

        switch(status) {
                case SUCCESSFUL:
                        // Canceled receipts are skipped, and each remaining receipt is appended to
                        // the shared list.
                        for ( final Receipt receipt : response.getReceipts() ) {
                                if(!receipt.isCanceled() && !purchasedItems.contains(receipt.getSku()))
                                {
                                	purchasedItems.add(receipt);
                                	Log.i(TAG, "onPurchaseUpdatesResponse : " + receipt.getSku());
                                }
                        }
                        break;
                case FAILED:
                        Log.v(TAG, "PurchaseUpdatesRequestStatus: FAILED");
                        break;
                case NOT_SUPPORTED:
                        Log.v(TAG, "PurchaseUpdatesRequestStatus: NOT_SUPPORTED");
                        break;
        }
        
        // This block runs for every status, so a FAILED or NOT_SUPPORTED response also wakes
        // waiting getPurchases callers. It must hold the monitor because notifyAll requires it.
        synchronized(this)
        {
        	isReceiptUpdate = true;
        	notifyAll();
        }
    }

	@Override
	public void onProductDataResponse(final ProductDataResponse response)
	{
        final ProductDataResponse.RequestStatus status = response.getRequestStatus();

        switch(status) {
                case SUCCESSFUL:
                        for(String s : response.getUnavailableSkus())
                        {
                                Log.v(TAG, "Unavailable SKU:" + s);
                        }
                        // The whole map is replaced by the response's map; SKUs reported as
                        // unavailable are only logged.
                        products = response.getProductData();
                        for ( final String key : products.keySet() ) {
                                final Product product = products.get(key);
                                Log.v(TAG, String.format("Product: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n", 
                                                                product.getTitle(), product.getProductType(), product.getSku(), product.getPrice(), product.getDescription() ));
                        }                        
                        break;
                case FAILED:
                        Log.v(TAG, "ProductDataRequestStatus: FAILED");
                        break;
                case NOT_SUPPORTED:
                	Log.v(TAG, "ProductDataRequestStatus: NOT_SUPPORTED");
                        break;
        }
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse response)
	{
		if (listener != null)
		{
			// The request code is found through the request id string saved in purchase. The
			// listener receives the raw response, whatever its status.
			listener.onIabPurchaseFinished(response, purchaseReqCodes.get(response.getRequestId().toString()));
		}
	}
	
	/**
	 * 課金コールバックインターフェース
	 */
	public interface OnIabPurchaseFinishedListener
	{
		/**
		 * 購入完了時のコールバック 
		 * 
		 * @param response 購入結果
		 * @param requestCode 購入時に渡したリクエストコード
		 */
		public void onIabPurchaseFinished(PurchaseResponse response, int requestCode);
	}
}
