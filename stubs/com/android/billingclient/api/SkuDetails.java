// Stand-in for Google Play Billing Library 1.x (com.android.billingclient:billing): an item the
// store sells. The stand-in store keeps no price list, so the price is empty.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return "";
    }
}
