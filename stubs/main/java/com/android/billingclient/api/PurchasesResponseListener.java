/*
 * Stand-in for Google Play Billing's owned purchases listener; the billing service is not
 * rebuilt. The stand-in client answers unpaid: nothing is owned unless a test paid.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
