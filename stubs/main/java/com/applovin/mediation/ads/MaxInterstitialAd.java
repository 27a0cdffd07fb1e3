/*
 * Stand-in for AppLovin MAX's MaxInterstitialAd (ad service, not rebuilt): loadAd delivers
 * onAdLoaded or onAdLoadFailed on the main thread; showAd on a ready ad delivers onAdDisplayed,
 * the revenue listener and onAdHidden (the user closes the ad at once), otherwise
 * onAdDisplayFailed with -23 "Ad not ready".
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

public class MaxInterstitialAd {
    private final String adUnitId;
    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private volatile LoadedAd ad;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
        this.activity = activity;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        long start = SystemClock.uptimeMillis();
        handler.post(() -> {
            MaxError error = LoadedAd.loadError();
            if (error != null) {
                if (listener != null) listener.onAdLoadFailed(adUnitId, error);
                return;
            }
            ad = LoadedAd.fill(adUnitId, MaxAdFormat.INTERSTITIAL,
                    MaxAdFormat.INTERSTITIAL.getAdaptiveSize(activity), null,
                    SystemClock.uptimeMillis() - start);
            if (listener != null) listener.onAdLoaded(ad);
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    public void showAd(String placement) {
        LoadedAd shown = ad;
        ad = null;
        if (shown == null) {
            LoadedAd none = LoadedAd.unfilled(adUnitId, MaxAdFormat.INTERSTITIAL,
                    MaxAdFormat.INTERSTITIAL.getAdaptiveSize(activity), placement);
            handler.post(() -> {
                if (listener != null) listener.onAdDisplayFailed(none, new MaxError(-23, "Ad not ready"));
            });
            return;
        }
        shown.setPlacement(placement);
        handler.post(() -> {
            if (listener != null) listener.onAdDisplayed(shown);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(shown);
            if (listener != null) listener.onAdHidden(shown);
        });
    }
}
