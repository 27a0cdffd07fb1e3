/*
 * Stand-in for AppLovin MAX's MaxAdView (ad service, not rebuilt): a banner view. loadAd
 * delivers onAdLoaded or onAdLoadFailed on the main thread; a loaded ad is displayed once
 * (onAdDisplayed, then the revenue listener) when the view is attached and visible, checked after
 * a load and on startAutoRefresh. Auto-refresh is only a flag; nothing refreshes on a timer.
 * destroy drops the listeners, the ad and the callbacks still pending.
 */
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdkUtils;

import java.util.HashMap;
import java.util.Map;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Only adaptive_banner is read from these; other keys are stored and never used.
     */
    private final Map<String, String> extraParameters = new HashMap<>();
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private String placement;
    private boolean autoRefresh = true;
    private LoadedAd ad;
    private boolean adDisplayed;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void startAutoRefresh() {
        autoRefresh = true;
        displayIfShowing();
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
    }

    public void loadAd() {
        long start = SystemClock.uptimeMillis();
        handler.post(() -> {
            MaxError error = LoadedAd.loadError();
            if (error != null) {
                if (listener != null) listener.onAdLoadFailed(adUnitId, error);
                return;
            }
            AppLovinSdkUtils.Size size = "true".equals(extraParameters.get("adaptive_banner"))
                    ? MaxAdFormat.BANNER.getAdaptiveSize(getContext())
                    : MaxAdFormat.BANNER.getSize();
            ad = LoadedAd.fill(adUnitId, MaxAdFormat.BANNER, size, placement,
                    SystemClock.uptimeMillis() - start);
            adDisplayed = false;
            if (listener != null) listener.onAdLoaded(ad);
            displayIfShowing();
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
        revenueListener = null;
        ad = null;
    }

    private void displayIfShowing() {
        if (ad == null || adDisplayed || getParent() == null || getVisibility() != VISIBLE) {
            return;
        }
        adDisplayed = true;
        LoadedAd shown = ad;
        handler.post(() -> {
            if (listener != null) listener.onAdDisplayed(shown);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(shown);
        });
    }
}
