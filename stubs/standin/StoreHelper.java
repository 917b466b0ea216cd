package standin;

import android.util.Log;

/**
 * Shared by the Google Play and Rakuten billing helper stand-ins: setup, one async operation at a
 * time answered on the main looper, and the Store's answers as billing response codes.
 */
public abstract class StoreHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    protected static final int IABHELPER_ERROR = -1000;

    private boolean setUpDone;
    private String asyncOperation;

    protected void setUp(final Runnable answer) {
        Sdk.post(new Runnable() {
            public void run() {
                setUpDone = true;
                answer.run();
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
        Log.i(getClass().getSimpleName(), "disposed");
        setUpDone = false;
    }

    protected void startAsync(final String operation, final Runnable work) {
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

    /** @return the store's answer to the purchase, as a response code */
    protected static int purchase(String sku) {
        switch (Store.purchase(sku)) {
            case PAID:
                return BILLING_RESPONSE_RESULT_OK;
            case ALREADY_OWNED:
                return BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED;
            case UNAVAILABLE:
                return BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE;
            default:
                return BILLING_RESPONSE_RESULT_USER_CANCELED;
        }
    }
}
