/*
 * Stand-in for AppLovin MAX's MaxRewardedAd (ad service, not rebuilt): one instance per ad unit.
 * loadAd delivers onAdLoaded or onAdLoadFailed on the main thread; showAd on a ready ad delivers
 * onAdDisplayed, the revenue listener, onRewardedVideoStarted, onRewardedVideoCompleted,
 * onUserRewarded ("coins", 1) and onAdHidden. With the system property applovin.skip = "true" the
 * user closes the ad early: no completion and no reward.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private final String adUnitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile Activity activity;
    private MaxRewardedAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private volatile LoadedAd ad;

    private MaxRewardedAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
        this.activity = activity;
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd rewardedAd = instances.get(adUnitId);
        if (rewardedAd == null) {
            rewardedAd = new MaxRewardedAd(adUnitId, activity);
            instances.put(adUnitId, rewardedAd);
        } else {
            rewardedAd.activity = activity;
        }
        return rewardedAd;
    }

    public void setListener(MaxRewardedAdListener listener) {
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
            ad = LoadedAd.fill(adUnitId, MaxAdFormat.REWARDED,
                    MaxAdFormat.REWARDED.getAdaptiveSize(activity), null,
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
            LoadedAd none = LoadedAd.unfilled(adUnitId, MaxAdFormat.REWARDED,
                    MaxAdFormat.REWARDED.getAdaptiveSize(activity), placement);
            handler.post(() -> {
                if (listener != null) listener.onAdDisplayFailed(none, new MaxError(-23, "Ad not ready"));
            });
            return;
        }
        shown.setPlacement(placement);
        boolean skipped = "true".equals(System.getProperty("applovin.skip"));
        handler.post(() -> {
            if (listener != null) listener.onAdDisplayed(shown);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(shown);
            if (listener != null) listener.onRewardedVideoStarted(shown);
            if (!skipped && listener != null) {
                listener.onRewardedVideoCompleted(shown);
                listener.onUserRewarded(shown, new MaxReward("coins", 1));
            }
            if (listener != null) listener.onAdHidden(shown);
        });
    }
}
