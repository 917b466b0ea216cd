package jp.co.rakuten.appmarket.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.Sdk;
import standin.Store;

/**
 * Stand-in for Rakuten's in-app billing helper (a billing service), on the stand-in Store.
 * One async operation runs at a time; each answers on the main looper.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int IABHELPER_ERROR = -1000;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    private boolean setUpDone;
    private String asyncOperation;

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        Sdk.post(new Runnable() {
            public void run() {
                setUpDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public boolean isSetUpDone() {
        return setUpDone;
    }

    public boolean isAsyncInProgress() {
        return asyncOperation != null;
    }

    public void dispose() {
        Log.i(TAG, "disposed");
        setUpDone = false;
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        if (!setUpDone) {
            throw new IabException(new IabResult(IABHELPER_ERROR, "Billing is not set up."));
        }
        Inventory inventory = new Inventory();
        for (String sku : Store.owned()) {
            inventory.purchases.put(sku, new Purchase(sku));
        }
        if (querySkuDetails && moreSkus != null) {
            for (String sku : moreSkus) {
                Store.Item item = Store.item(sku);
                if (item != null) {
                    inventory.details.put(sku, new SkuDetails(Integer.toString(item.price)));
                }
            }
        }
        return inventory;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        startAsync("refresh inventory", new Runnable() {
            public void run() {
                try {
                    Inventory inventory = queryInventory(false, null);
                    listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed."), inventory);
                } catch (IabException e) {
                    listener.onQueryInventoryFinished(e.getResult(), null);
                }
            }
        });
    }

    public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
            final OnIabPurchaseFinishedListener listener) {
        startAsync("launchPurchaseFlow", new Runnable() {
            public void run() {
                switch (Store.purchase(sku)) {
                    case PAID:
                        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(sku));
                        break;
                    case ALREADY_OWNED:
                        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned"), null);
                        break;
                    case UNAVAILABLE:
                        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "Item unavailable"), null);
                        break;
                    default:
                        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled"), null);
                }
            }
        });
    }

    /**
     * The stand-in store answers a purchase without an activity of its own, so no result is ever
     * this helper's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(Purchase purchase, final OnConsumeFinishedListener listener) {
        final Purchase consumed = purchase;
        startAsync("consume", new Runnable() {
            public void run() {
                Store.consume(consumed.getSku());
                if (listener != null) {
                    listener.onConsumeFinished(consumed, new IabResult(BILLING_RESPONSE_RESULT_OK, "Consumed"));
                }
            }
        });
    }

    public void consumeAsync(List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
        final List<Purchase> consumed = new ArrayList<Purchase>(purchases);
        startAsync("consume", new Runnable() {
            public void run() {
                List<IabResult> results = new ArrayList<IabResult>();
                for (Purchase purchase : consumed) {
                    Store.consume(purchase.getSku());
                    results.add(new IabResult(BILLING_RESPONSE_RESULT_OK, "Consumed"));
                }
                if (listener != null) {
                    listener.onConsumeMultiFinished(consumed, Collections.unmodifiableList(results));
                }
            }
        });
    }

    private void startAsync(final String operation, final Runnable work) {
        if (asyncOperation != null) {
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        Sdk.post(new Runnable() {
            public void run() {
                asyncOperation = null;
                work.run();
            }
        });
    }
}
