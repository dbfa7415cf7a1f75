// Stand-in for Play Billing's AcknowledgePurchaseResponseListener: receives the acknowledgement's result.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
