package com.amazon.device.iap.model;

import java.util.UUID;

/**
 * Stand-in for Amazon's in-app purchasing (a billing service): an owned item's receipt. Its id
 * names the SKU, so the service can find the item it fulfils.
 */
public final class Receipt {
    private final String sku;
    private final String receiptId;

    public Receipt(String sku) {
        this.sku = sku;
        this.receiptId = sku + ":" + UUID.randomUUID();
    }

    public static String skuOf(String receiptId) {
        return receiptId.substring(0, receiptId.lastIndexOf(':'));
    }

    public String getSku() {
        return sku;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public boolean isCanceled() {
        return false;
    }
}
