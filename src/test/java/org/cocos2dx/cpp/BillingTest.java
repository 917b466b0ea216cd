/*
 * Checks in-app billing end to end. NativeBridge calls go through the store adapter, and results
 * come back to the game as onPurchase and onRestoreFinish with the number the game passed. Store
 * sets what is owned and whether a payment goes through; the isShowAd flag in ad_config and
 * ProgressDialog show the side effects. Google's adapter is reached through NativeBridge, while
 * the Amazon and Rakuten adapters are built and initialised directly.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.util.Arrays;
import java.util.Collections;

import jp.co.landeto.ProgressDialog;
import jp.co.landeto.Util;
import jp.co.landeto.iab.IabAdapter;
import jp.co.landeto.iab.IabAmazonAdapter;
import jp.co.landeto.iab.IabRakutenAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class BillingTest extends AppTestBase {

    private boolean adsOn() {
        return Util.getSharedPreferences("ad_config").getBoolean("isShowAd", true);
    }

    private boolean progressShowing() {
        return ProgressDialog.getInstance(activity).isShowing();
    }

    @Test
    public void priceComesFromTheStoreOnceSetUp() {
        IabAdapter google = IabAdapter.createAdapter();
        google.init(activity);
        // A newly made adapter gives an empty price right after init, while NativeBridge answers
        // from the adapter the activity set up at start. An unknown item also gives an empty
        // string.
        assertEquals("", google.getPriceText("noads"));
        assertEquals("¥360", NativeBridge.getPriceText("noads"));
        assertEquals("¥120", NativeBridge.getPriceText("coin100"));
        assertEquals("", NativeBridge.getPriceText("nosuch"));
    }

    @Test
    public void unpaidPurchaseClosesTheDialogAndReportsNothing() {
        // With the store unpaid, the purchase reports nothing, closes the progress dialog and
        // leaves ads on.
        NativeBridge.purchase("noads", 7);
        idle();
        assertTrue(calls.isEmpty());
        assertFalse(progressShowing());
        assertTrue(adsOn());
    }

    @Test
    public void paidNoAdsIsReportedKeptAndTurnsAdsOff() {
        Store.setPaying(true);
        NativeBridge.purchase("noads", 7);
        idle();
        assertEquals(Arrays.asList("onPurchase(noads, 7)"), calls);
        assertFalse(progressShowing());
        // Buying noads turns ads off, and the item stays owned.
        assertFalse(adsOn());
        assertEquals(Arrays.asList("noads"), Store.owned());
    }

    @Test
    public void paidUnmanagedItemIsConsumed() {
        Store.setPaying(true);
        NativeBridge.purchase("coin100", 8);
        idle();
        assertEquals(Arrays.asList("onPurchase(coin100, 8)"), calls);
        // coin100 is consumed, leaving nothing owned, and ads stay on.
        assertEquals(Collections.emptyList(), Store.owned());
        assertTrue(adsOn());
    }

    @Test
    public void restoreReportsOwnedManagedItemsThenFinishes() {
        Store.own("noads");
        NativeBridge.restore(8);
        idle();
        // Restore reports each owned item with the restore's number, then onRestoreFinish.
        assertEquals(Arrays.asList("onPurchase(noads, 8)", "onRestoreFinish(8)"), calls);
        assertFalse(adsOn());
    }

    @Test
    public void cutOffUnmanagedPurchaseIsDeliveredOnceByTheNextRestore() {
        Store.own("coin100");
        // A true coin100 flag in iab_purchase_flow marks an unfinished purchase. The activity is
        // rebuilt so that the new one starts with this flag.
        Util.getSharedPreferences("iab_purchase_flow").edit().putBoolean("coin100", true).commit();
        controller.pause().stop().destroy();
        Robolectric.buildActivity(AppActivity.class).setup();
        idle();
        NativeBridge.restore(9);
        NativeBridge.restore(10);
        idle();
        // The first restore delivers coin100 once; the second only finishes.
        assertEquals(Arrays.asList("onPurchase(coin100, 9)", "onRestoreFinish(9)", "onRestoreFinish(10)"), calls);
    }

    @Test
    public void purchaseWhileTheStoreIsBusyStartsNothing() {
        Store.setPaying(true);
        NativeBridge.purchase("noads", 7);
        // The second purchase arrives while the first is running and is dropped, so only noads is
        // reported and owned.
        NativeBridge.purchase("coin100", 8);
        idle();
        assertEquals(Arrays.asList("onPurchase(noads, 7)"), calls);
        assertEquals(Arrays.asList("noads"), Store.owned());
        assertFalse(progressShowing());
    }

    @Test
    public void unhandledActivityResultClosesTheDialog() {
        ProgressDialog.getInstance(activity).show();
        // Request code 1234 has no handler, yet the dialog must close.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onActivityResult",
                ClassParameter.from(int.class, 1234), ClassParameter.from(int.class, Activity.RESULT_OK),
                ClassParameter.from(Intent.class, null));
        assertFalse(progressShowing());
    }

    @Test
    public void amazonBuildPricesPurchasesAndFailsQuietly() {
        IabAdapter amazon = new IabAmazonAdapter();
        amazon.init(activity);
        idle();
        assertEquals("¥360", amazon.getPriceText("noads"));
        // Unpaid, the Amazon purchase reports nothing; once paid, the same call reports
        // onPurchase.
        amazon.purchase("noads", 7);
        idle();
        assertTrue(calls.isEmpty());
        Store.setPaying(true);
        amazon.purchase("noads", 7);
        idle();
        assertEquals(Arrays.asList("onPurchase(noads, 7)"), calls);
    }

    @Test
    public void amazonRestoreReportsAndFulfilsEachReceipt() {
        Store.own("noads");
        Store.own("coin100");
        IabAdapter amazon = new IabAmazonAdapter();
        amazon.init(activity);
        idle();
        amazon.restore(8);
        // The Amazon restore answers outside the test's flow, so the test polls until the finish
        // is reported and the dialog is closed.
        await(() -> calls.contains("onRestoreFinish(8)") && !progressShowing());
        assertEquals(Arrays.asList("onPurchase(noads, 8)", "onPurchase(coin100, 8)", "onRestoreFinish(8)"), calls);
        // Both receipts are reported, then coin100 is fulfilled and leaves the store, while noads
        // stays owned and turns ads off.
        assertEquals(Arrays.asList("noads"), Store.owned());
        assertFalse(adsOn());
    }

    @Test
    public void rakutenBuildPricesPurchasesAndRestores() {
        IabAdapter rakuten = new IabRakutenAdapter();
        rakuten.init(activity);
        idle();
        // Rakuten's price has a literal backslash where the other stores give ¥.
        assertEquals("\\360", rakuten.getPriceText("noads"));
        Store.setPaying(true);
        rakuten.purchase("noads", 7);
        idle();
        rakuten.restore(8);
        // No looper run follows restore, so the Rakuten restore reports during the call itself.
        assertEquals(Arrays.asList("onPurchase(noads, 7)", "onPurchase(noads, 8)", "onRestoreFinish(8)"), calls);
    }
}
