/* Stand-in for the store's billing library (see BillingClient): told of an acknowledgement. */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
