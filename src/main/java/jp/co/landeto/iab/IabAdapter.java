package jp.co.landeto.iab;

import android.app.Activity;
import android.content.Intent;

abstract public class IabAdapter
{
    
    /**
     * This always returns the Google Play adapter; IabAmazonAdapter is never created here.
     */
    public static IabAdapter createAdapter()
    {
        return new IabGoogleAdapter();
    }
    
    abstract public void init(Activity activity);
    abstract public String getPriceText(String sku);
    abstract public void onActivityResult(int requestCode, int resultCode, Intent data);
    abstract public void resume();
    abstract public void destroy();
    /**
     * The id is handed back to NativeBridge so the native side can match the result to its
     * request.
     */
    abstract public void purchase(final String itemId, final int purchaseId);
    abstract public void restore(final int restoreId);
    
}
