// Stand-in for the Google Play Billing Library (not served): listener interface, under its real name.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
