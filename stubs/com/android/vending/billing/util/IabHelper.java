package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import standin.Store;
import standin.StoreHelper;

/**
 * Stand-in for Google Play's in-app billing helper (a billing service), on the stand-in Store.
 * One async operation runs at a time; each answers on the main looper.
 */
public class IabHelper extends StoreHelper {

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

    /**
     * Both arguments are ignored in this stub; Google's helper keeps the context and uses the key
     * to check purchase signatures.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        setUp(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        if (!isSetUpDone()) {
            // If setup is not done, this stub throws IabException, whereas Google's helper throws
            // IllegalStateException.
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
                    inventory.details.put(sku, new SkuDetails("¥" + item.price));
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

    /**
     * No purchase screen starts because act and requestCode are ignored, unlike Google's helper.
     */
    public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
            final OnIabPurchaseFinishedListener listener) {
        startAsync("launchPurchaseFlow", new Runnable() {
            public void run() {
                int response = purchase(sku);
                listener.onIabPurchaseFinished(new IabResult(response, "Purchase of " + sku),
                        response == BILLING_RESPONSE_RESULT_OK ? new Purchase(sku) : null);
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

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        startAsync("consume", new Runnable() {
            public void run() {
                Store.consume(purchase.getSku());
                if (listener != null) {
                    listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Consumed"));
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
                    listener.onConsumeMultiFinished(consumed, results);
                }
            }
        });
    }
}
