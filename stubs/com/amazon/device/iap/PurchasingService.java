package com.amazon.device.iap;

import android.content.Context;
import android.util.Log;

import com.amazon.device.iap.model.FulfillmentResult;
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

import standin.Sdk;
import standin.Store;

/**
 * Stand-in for Amazon's in-app purchasing (a billing service), on the stand-in Store: each
 * request answers the registered listener on the main looper.
 */
public final class PurchasingService {
    private static final String TAG = "PurchasingService";

    /** The stand-in store is no live store. */
    public static final boolean IS_SANDBOX_MODE = true;

    private static PurchasingListener listener;

    /**
     * The context is ignored; a later call replaces the listener.
     */
    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static RequestId getUserData() {
        final RequestId requestId = new RequestId();
        Sdk.post(new Runnable() {
            public void run() {
                // This stub always answers SUCCESSFUL with a fixed user, whereas Amazon's service
                // reports the real account.
                listener.onUserDataResponse(new UserDataResponse(requestId, UserDataResponse.RequestStatus.SUCCESSFUL,
                        new UserData("standin-user", "JP")));
            }
        });
        return requestId;
    }

    /**
     * The reset flag is ignored: every call lists all owned SKUs, unlike Amazon's service, where
     * false gives only the receipts since the last call.
     */
    public static RequestId getPurchaseUpdates(boolean reset) {
        final RequestId requestId = new RequestId();
        final List<Receipt> receipts = new ArrayList<Receipt>();
        for (String sku : Store.owned()) {
            receipts.add(new Receipt(sku));
        }
        Sdk.post(new Runnable() {
            public void run() {
                listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId,
                        PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, receipts));
            }
        });
        return requestId;
    }

    public static RequestId getProductData(Set<String> skus) {
        final RequestId requestId = new RequestId();
        final Map<String, Product> products = new HashMap<String, Product>();
        final Set<String> unavailable = new HashSet<String>();
        for (String sku : skus) {
            Store.Item item = Store.item(sku);
            if (item != null) {
                products.put(sku, new Product(item));
            } else {
                unavailable.add(sku);
            }
        }
        Sdk.post(new Runnable() {
            public void run() {
                listener.onProductDataResponse(new ProductDataResponse(requestId,
                        ProductDataResponse.RequestStatus.SUCCESSFUL, products, unavailable));
            }
        });
        return requestId;
    }

    public static RequestId purchase(String sku) {
        final RequestId requestId = new RequestId();
        Receipt receipt = null;
        PurchaseResponse.RequestStatus status;
        switch (Store.purchase(sku)) {
            case PAID:
                receipt = new Receipt(sku);
                status = PurchaseResponse.RequestStatus.SUCCESSFUL;
                break;
            case ALREADY_OWNED:
                status = PurchaseResponse.RequestStatus.ALREADY_PURCHASED;
                break;
            case UNAVAILABLE:
                status = PurchaseResponse.RequestStatus.INVALID_SKU;
                break;
            default:
                status = PurchaseResponse.RequestStatus.FAILED;
        }
        final PurchaseResponse response = new PurchaseResponse(requestId, status, receipt);
        Sdk.post(new Runnable() {
            public void run() {
                listener.onPurchaseResponse(response);
            }
        });
        return requestId;
    }

    /**
     * A fulfilled consumable is used up; an entitlement stays owned.
     */
    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
        String sku = Receipt.skuOf(receiptId);
        Log.i(TAG, "fulfillment " + receiptId + ": " + result);
        Store.Item item = Store.item(sku);
        if (result == FulfillmentResult.FULFILLED && item != null && item.consumable) {
            Store.consume(sku);
        }
    }
}
