// Stand-in for Google Play Billing's ConsumeResponseListener (Play Billing is not served here):
// only the members this project calls.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
