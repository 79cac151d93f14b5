/*
 * Callbacks a billing manager makes to its screen: setup ready or failed, purchase history
 * checked, and the outcome of a purchase.
 */
package com.ixvodex.media.purchase;

import com.android.billingclient.api.Purchase;

public interface BillingManagerListener {
    void billingReady();

    void checkHistoryDone();

    void initError();

    void purchaseOK(Purchase purchase);

    void purchaseCancel();

    void purchaseError();
}
