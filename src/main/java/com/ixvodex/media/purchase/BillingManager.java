/*
 * Wraps a Play Billing client for one activity: the constructor builds the client with this object
 * as its purchase listener and starts connecting at once, and the outcome of setup reaches the
 * caller only through BillingManagerListener callbacks (billingReady or initError). purchase,
 * checkHistoryPurchase and checkListSku all need a ready connection, so callers should wait for
 * billingReady before using them. Purchase results, whether from a live flow or from the history
 * query, are written into Settings as per-SKU flags keyed by the SKU string. destroy ends the
 * connection and drops the client, after which every request method returns early.
 */
package com.ixvodex.media.purchase;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.huyanh.base.manager.Settings;
import com.huyanh.base.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {
    /**
     * Set to null by destroy; every public method checks for null before using it.
     */
    private BillingClient billingClient;
    /**
     * May be null; every call into it is guarded.
     */
    private BillingManagerListener billingManagerListener;
    /**
     * Needed as the host for the purchase flow UI launched in purchase.
     */
    private Activity activity;

    public BillingManager(Activity activity, BillingManagerListener billingManagerListener) {
        this.activity = activity;
        this.billingManagerListener = billingManagerListener;
        // Registering this object as the listener routes the results of launchBillingFlow to
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
        BillingClientStateListener listener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // Any non-OK code is reported as initError; no retry is attempted here.
                if (responseCode == BillingClient.BillingResponse.OK) {
                    Log.d("The billing client is ready");
                    if (BillingManager.this.billingManagerListener != null)
                        BillingManager.this.billingManagerListener.billingReady();
                } else {
                    Log.e("onBillingSetupFinished error: " + responseCode);
                    if (BillingManager.this.billingManagerListener != null)
                        BillingManager.this.billingManagerListener.initError();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.e("onBillingServiceDisconnected");
                if (BillingManager.this.billingManagerListener != null)
                    BillingManager.this.billingManagerListener.initError();
            }
        };
        billingClient.startConnection(listener);
    }

    /**
     * Returns true only when the flow was launched; the actual purchase result arrives later in
     * onPurchasesUpdated. Returns false without logging when the client is null or not ready.
     */
    public boolean purchase(String sku) {
        if (billingClient == null || !billingClient.isReady())
            return false;
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSku(sku)
                .setType(BillingClient.SkuType.INAPP)
                .build();
        int responseCode = billingClient.launchBillingFlow(activity, flowParams);
        Log.v("purchase " + sku + " responseCode: " + responseCode);
        return responseCode == BillingClient.BillingResponse.OK;
    }

    /**
     * Always ends with exactly one checkHistoryDone call, even when billing is not ready, so the
     * caller can rely on a single completion callback.
     */
    public void checkHistoryPurchase() {
        if (billingClient == null || !billingClient.isReady()) {
            Log.e("billing not ready checkHistoryPurchase");
            if (billingManagerListener != null)
                billingManagerListener.checkHistoryDone();
            return;
        }
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchaseHistoryRecordList) {
                // On an error code or a null list, the stored flags are left unchanged.
                if (responseCode == BillingClient.BillingResponse.OK && purchaseHistoryRecordList != null) {
                    // Clears the premium flag first so it ends up true only when a history record
                    // carries that SKU; for example, an empty history leaves it false. Flags for
                    // other SKUs are only ever set to true here, never cleared.
                    Settings.setPurchase("upgrade_premium", false);
                    Log.v("purchase history size: " + purchaseHistoryRecordList.size());
                    for (Purchase purchase : purchaseHistoryRecordList) {
                        Log.v("purchase history: " + purchase.toString());
                        Settings.setPurchase(purchase.getSku(), true);
                    }
                }
                Log.d("checkHistoryPurchase done");
                if (billingManagerListener != null)
                    billingManagerListener.checkHistoryDone();
            }
        });
    }

    /**
     * Queries details for the given in-app SKUs and only logs their names and prices; nothing is
     * returned or stored, and no listener is notified.
     */
    public void checkListSku(ArrayList<String> skuList) {
        if (billingClient == null || !billingClient.isReady()) {
            Log.e("billing not ready");
            return;
        }
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                        if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                            Log.d("size sku: " + skuDetailsList.size());
                            for (SkuDetails skuDetails : skuDetailsList) {
                                Log.v("OK sku name: " + skuDetails.getSku() + " price: " + skuDetails.getPrice());
                            }
                        } else {
                            Log.e("error get list sku");
                        }
                    }
                });
    }


    /**
     * Ends the connection only while the client is ready; otherwise the client field stays set.
     */
    public void destroy() {
        if (billingClient != null && billingClient.isReady()) {
            Log.d("destroy billing client");
            billingClient.endConnection();
            billingClient = null;
        }
    }

    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        // Each purchase in the list is flagged and reported separately, so a list of two purchases
        // gives two purchaseOK calls.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                Settings.setPurchase(purchase.getSku(), true);
                if (billingManagerListener != null) {
                    billingManagerListener.purchaseOK(purchase);
                }
            }
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            Log.d("user cancel purchase");
            if (billingManagerListener != null) {
                billingManagerListener.purchaseCancel();
            }
        } else {
            Log.e("error purchase");
            if (billingManagerListener != null) {
                billingManagerListener.purchaseError();
            }
        }
    }

    private boolean verifyValidSignature(String signedData, String signature) {
        String BASE_64_ENCODED_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        if (BASE_64_ENCODED_PUBLIC_KEY.equals("")) {
            Log.e("BASE_64_ENCODED_PUBLIC_KEY null");
            return false;
        }
        try {
            return Security.verifyPurchase(BASE_64_ENCODED_PUBLIC_KEY, signedData, signature);
        } catch (IOException e) {
            Log.e("Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }
}
