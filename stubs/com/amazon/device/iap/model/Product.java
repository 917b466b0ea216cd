package com.amazon.device.iap.model;

import standin.Store;

/**
 * Stand-in for Amazon's in-app purchasing (a billing service): a product of the stand-in Store.
 */
public final class Product {
    public enum ProductType {
        CONSUMABLE, ENTITLED
    }

    private final Store.Item item;

    public Product(Store.Item item) {
        this.item = item;
    }

    public String getSku() {
        return item.sku;
    }

    public String getPrice() {
        return "¥" + item.price;
    }

    public String getTitle() {
        return item.title;
    }

    public String getDescription() {
        return item.title;
    }

    public ProductType getProductType() {
        return item.consumable ? ProductType.CONSUMABLE : ProductType.ENTITLED;
    }
}
