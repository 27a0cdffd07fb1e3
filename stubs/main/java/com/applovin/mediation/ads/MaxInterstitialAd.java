/*
 * Stand-in for AppLovin MAX's MaxInterstitialAd (ad service, not rebuilt): a shown ad delivers
 * onAdDisplayed, the revenue listener and onAdHidden (the user closes the ad at once).
 */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd extends FullscreenAd {

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        super(adUnitId, MaxAdFormat.INTERSTITIAL, activity);
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    @Override
    void play(LoadedAd shown) {
        if (listener != null) listener.onAdDisplayed(shown);
        if (revenueListener != null) revenueListener.onAdRevenuePaid(shown);
        if (listener != null) listener.onAdHidden(shown);
    }
}
