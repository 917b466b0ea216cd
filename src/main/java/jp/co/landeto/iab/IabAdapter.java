/*
 * Defines the store-neutral purchase interface the app uses, with a factory that picks one
 * implementation from Const's build switches. Callers init the adapter with an Activity, then
 * forward activity results, resume and destroy to it.
 */
package jp.co.landeto.iab;

import android.app.Activity;
import android.content.Intent;

import jp.co.landeto.Const;

abstract public class IabAdapter
{
    
    /**
     * Returns the adapter of the store that Const's build switches select, else Google Play's.
     */
    public static IabAdapter createAdapter()
    {
        if (Const.BUILD_RAKUTEN) return new IabRakutenAdapter();
        if (Const.BUILD_AMAZON) return new IabAmazonAdapter();
        return new IabGoogleAdapter();
    }
    
    abstract public void init(Activity activity);
    abstract public String getPriceText(String sku);
    abstract public void onActivityResult(int requestCode, int resultCode, Intent data);
    abstract public void resume();
    abstract public void destroy();
    /**
     * The ids are opaque here; the Amazon and Google adapters pass them back to NativeBridge with
     * each reported sku.
     */
    abstract public void purchase(final String itemId, final int purchaseId);
    abstract public void restore(final int restoreId);
    
}
