/*
 * Stand-in for Google Play Billing's purchase update listener; the billing service is not
 * rebuilt. The stand-in client answers unpaid: USER_CANCELED with no purchases, unless a test
 * called BillingClient.setUserPays(true).
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
