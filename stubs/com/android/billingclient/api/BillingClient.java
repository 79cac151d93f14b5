// Stand-in for Google Play Billing Library 1.x (com.android.billingclient:billing), whose store
// can't be had here: the client of a store where the user has paid for nothing. The connection
// succeeds, sku details come back for the skus asked, the purchase history is empty and a
// purchase flow ends USER_CANCELED, unless a test's own call to StandIn says otherwise.
// Answers come on the main thread after the call returns, as from the real service.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BillingClient {
    public @interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    /**
     * TEST HOOK, for tests only: main code never calls it. What the stand-in store does differently
     * from "unpaid". It is static and outlives a test: a test that sets it calls reset() when done.
     */
    public static final class StandIn {
        private static final Set<String> granted = new HashSet<>();
        private static final List<Purchase> history = new ArrayList<>();
        private static boolean failNextFlow;

        private StandIn() {
        }

        /** The user pays for sku: purchase flows for it end OK with a purchase, which then is in the history. */
        public static void grant(String sku) {
            granted.add(sku);
        }

        /** sku was bought before: the purchase history holds it. */
        public static void addToHistory(String sku) {
            history.add(newPurchase(sku));
        }

        /** The next purchase flow ends with ERROR. */
        public static void failNextFlow() {
            failNextFlow = true;
        }

        /** Back to unpaid: nothing granted, an empty history, no failure waiting. */
        public static void reset() {
            granted.clear();
            history.clear();
            failNextFlow = false;
        }
    }

    private static int orders;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
        purchasesUpdatedListener = null;
        handler.removeCallbacksAndMessages(null);
    }

    /** Starts the flow; its outcome goes to the PurchasesUpdatedListener. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return BillingResponse.SERVICE_DISCONNECTED;
        }
        final String sku = params.getSku();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (purchasesUpdatedListener == null) {
                    return;
                }
                if (StandIn.failNextFlow) {
                    StandIn.failNextFlow = false;
                    purchasesUpdatedListener.onPurchasesUpdated(BillingResponse.ERROR, null);
                } else if (StandIn.granted.contains(sku)) {
                    Purchase purchase = newPurchase(sku);
                    StandIn.history.add(purchase);
                    List<Purchase> purchases = new ArrayList<>();
                    purchases.add(purchase);
                    purchasesUpdatedListener.onPurchasesUpdated(BillingResponse.OK, purchases);
                } else {
                    purchasesUpdatedListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
                }
            }
        });
        return BillingResponse.OK;
    }

    /** Every item of this store is INAPP, so the history is the whole history. */
    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ready) {
                    listener.onPurchaseHistoryResponse(BillingResponse.OK, new ArrayList<>(StandIn.history));
                } else {
                    listener.onPurchaseHistoryResponse(BillingResponse.SERVICE_DISCONNECTED, null);
                }
            }
        });
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    listener.onSkuDetailsResponse(BillingResponse.SERVICE_DISCONNECTED, null);
                    return;
                }
                List<SkuDetails> details = new ArrayList<>();
                for (String sku : params.getSkusList()) {
                    details.add(new SkuDetails(sku));
                }
                listener.onSkuDetailsResponse(BillingResponse.OK, details);
            }
        });
    }

    private static Purchase newPurchase(String sku) {
        orders++;
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA.STANDIN-" + orders);
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseToken", UUID.randomUUID().toString());
            return new Purchase(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
