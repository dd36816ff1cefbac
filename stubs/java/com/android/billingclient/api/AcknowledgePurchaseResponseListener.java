// Stand-in for com.android.billingclient.api.AcknowledgePurchaseResponseListener (Google Play Billing 5.x, not served here).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
