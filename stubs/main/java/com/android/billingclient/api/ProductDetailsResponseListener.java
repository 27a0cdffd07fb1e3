/*
 * Stand-in for Google Play Billing's product details listener; the billing service is not
 * rebuilt. The stand-in client answers unpaid, with the catalogue's products only.
 */
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
