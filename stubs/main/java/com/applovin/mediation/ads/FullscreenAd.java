/*
 * Stand-in for what AppLovin MAX's full-screen ads share (ad service, not rebuilt): loadAd
 * delivers onAdLoaded or onAdLoadFailed on the main thread; showAd on a ready ad plays it,
 * otherwise delivers onAdDisplayFailed with -23 "Ad not ready". destroy drops the listeners, the
 * ad and the callbacks still pending.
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

abstract class FullscreenAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    volatile Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    MaxAdListener listener;
    MaxAdRevenueListener revenueListener;
    private volatile LoadedAd ad;

    FullscreenAd(String adUnitId, MaxAdFormat format, Activity activity) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.activity = activity;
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
            ad = LoadedAd.fill(adUnitId, format, format.getAdaptiveSize(activity), null,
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
            LoadedAd none = LoadedAd.unfilled(adUnitId, format, format.getAdaptiveSize(activity), placement);
            handler.post(() -> {
                if (listener != null) listener.onAdDisplayFailed(none, new MaxError(-23, "Ad not ready"));
            });
            return;
        }
        shown.setPlacement(placement);
        handler.post(() -> play(shown));
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
        revenueListener = null;
        ad = null;
    }

    /** The ad's callbacks from display to close, in the SDK's order. */
    abstract void play(LoadedAd shown);
}
