// Stand-in for Google Play Billing's BillingClientStateListener (Play Billing is not served here):
// only the members this project calls.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
