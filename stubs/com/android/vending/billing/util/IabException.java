package com.android.vending.billing.util;

/**
 * Stand-in for Google Play's in-app billing helper (a billing service): a failed query.
 */
public class IabException extends Exception {
    private final IabResult result;

    public IabException(IabResult result) {
        super(result.getMessage());
        this.result = result;
    }

    public IabResult getResult() {
        return result;
    }
}
