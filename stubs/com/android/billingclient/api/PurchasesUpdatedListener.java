// Stand-in for Google Play Billing Library 1.x (com.android.billingclient:billing): the outcome of
// a purchase flow; purchases is null unless responseCode is OK.
package com.android.billingclient.api;

import androidx.annotation.Nullable;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases);
}
