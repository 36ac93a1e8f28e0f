// Stand-in for the Google Play Billing Library (not served): listener interface, under its real name.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
