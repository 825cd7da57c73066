/*
 * Stand-in for the store's billing library: the store's billing service is not rebuilt here. It
 * answers unpaid. Only a test's own calls add held purchases or catalogue entries, or deliver a
 * purchase to the client's listener. Listeners are called on the main thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    /** Purchases that queryPurchases answers; empty unless a test adds one. */
    public static final List<Purchase> heldPurchases = new ArrayList<>();
    /** Sku to details; the store's catalogue, empty unless a test fills it. */
    public static final Map<String, SkuDetails> catalogue = new HashMap<>();

    public static final class BillingResponseCode {
        public static final int OK = 0;
    }

    public static final class SkuType {
        public static final String SUBS = "subs";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The last flow launchBillingFlow opened, null while none. */
    public BillingFlowParams launchedFlow;
    public final List<String> acknowledgedTokens = new ArrayList<>();

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK);
    }

    public void startConnection(BillingClientStateListener listener) {
        mainHandler.post(() -> listener.onBillingSetupFinished(ok()));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<>(heldPurchases));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            if (catalogue.containsKey(sku)) {
                found.add(catalogue.get(sku));
            }
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(ok(), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        launchedFlow = params;
        return ok();
    }

    /** What the store would send once the user pays: only a test calls this. */
    public void deliverPurchases(BillingResult result, List<Purchase> purchases) {
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result, purchases));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        acknowledgedTokens.add(params.getPurchaseToken());
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(ok()));
    }
}
