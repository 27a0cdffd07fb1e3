/*
 * Stand-in for Google Play Billing's purchase; the billing service is not rebuilt. It answers
 * unpaid: a purchase exists only after a test called BillingClient.setUserPays(true).
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    final String productType;
    private final String productId;
    private final String orderId;
    private final String purchaseToken;

    Purchase(String productId, String productType, String orderId, String purchaseToken) {
        this.productId = productId;
        this.productType = productType;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public int getQuantity() {
        return 1;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * Fixed false here, unlike Play Billing, which reports the acknowledged state.
     */
    public boolean isAcknowledged() {
        return false;
    }
}
