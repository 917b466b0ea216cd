package com.android.vending.billing.util;

/**
 * Stand-in for Google Play's in-app billing helper (a billing service): a purchase.
 */
public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
