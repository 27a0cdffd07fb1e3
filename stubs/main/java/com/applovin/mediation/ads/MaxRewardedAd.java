/*
 * Stand-in for AppLovin MAX's MaxRewardedAd (ad service, not rebuilt): one instance per ad unit.
 * A shown ad delivers onAdDisplayed, the revenue listener, onRewardedVideoStarted,
 * onRewardedVideoCompleted, onUserRewarded ("coins", 1) and onAdHidden. With the system property
 * applovin.skip = "true" the user closes the ad early: no completion and no reward.
 */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends FullscreenAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private MaxRewardedAd(String adUnitId, Activity activity) {
        super(adUnitId, MaxAdFormat.REWARDED, activity);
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

    @Override
    void play(LoadedAd shown) {
        MaxRewardedAdListener rewardedListener = (MaxRewardedAdListener) listener;
        boolean skipped = "true".equals(System.getProperty("applovin.skip"));
        if (listener != null) listener.onAdDisplayed(shown);
        if (revenueListener != null) revenueListener.onAdRevenuePaid(shown);
        if (listener != null) rewardedListener.onRewardedVideoStarted(shown);
        if (!skipped && listener != null) {
            rewardedListener.onRewardedVideoCompleted(shown);
            rewardedListener.onUserRewarded(shown, new MaxReward("coins", 1));
        }
        if (listener != null) listener.onAdHidden(shown);
    }
}
