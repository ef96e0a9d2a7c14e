// Stand-in for Google Play Billing's PurchasesUpdatedListener (Play Billing is not served here):
// only the members this project calls.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
