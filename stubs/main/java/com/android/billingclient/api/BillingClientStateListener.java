/*
 * Stand-in for Google Play Billing's connection listener; the billing service is not rebuilt. The
 * stand-in client answers unpaid and always connects with OK.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
