// Stand-in for Google Play Billing's ProductDetailsResponseListener (Play Billing is not served
// here): only the members this project calls.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
