// Stand-in for Google Play Billing Library 1.x (com.android.billingclient:billing): a purchase, as
// the store's JSON (orderId, productId, purchaseTime, purchaseToken). The stand-in store can't
// sign it (there is no store key), so it carries no signature.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String originalJson;
    private final String sku;

    Purchase(String originalJson) throws JSONException {
        this.originalJson = originalJson;
        this.sku = new JSONObject(originalJson).getString("productId");
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
