/*
 * Stand-in for Google Play Billing's consume listener; the billing service is not rebuilt. The
 * stand-in client answers unpaid: ITEM_NOT_OWNED for a token it does not own.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
