package com.android.vending.billing.util;

/**
 * Stand-in for Google Play's in-app billing helper (a billing service): a product's details.
 */
public class SkuDetails {
    private final String price;

    public SkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
