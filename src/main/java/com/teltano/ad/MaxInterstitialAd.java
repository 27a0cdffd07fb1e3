/*
 * Wraps one interstitial ad. initAd creates it once and starts the first load, and loadAd ignores
 * calls while a load is in progress. A successful load resets the retry count, and a failure
 * schedules a retry with a doubling delay capped at 64 seconds. Closing the ad or failing to
 * display it starts the next load, and a display notifies the provider.
 */
package com.teltano.ad;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.teltano.stats.Stats;

import app.ads.interstitial.InterstitialAd;
import app.ads.interstitial.InterstitialCallbacks;

import java.util.concurrent.TimeUnit;

class MaxInterstitialAd extends InterstitialCallbacks {

    private MaxAdProvider provider;
    private Handler handler;
    private String adUnitId;
    private InterstitialAd interstitialAd;
    /**
     * Set in loadAd and cleared only by onLoaded or onLoadFailed; this class has no timeout for
     * it.
     */
    private boolean loading;
    private int retryCount;

    MaxInterstitialAd(MaxAdProvider provider, String adUnitId) {
        this.provider = provider;
        this.adUnitId = adUnitId;
        handler = new Handler(Looper.getMainLooper());
    }

    void show(String location) {
        if (isReady()) {
            // When the ad is not ready, the call does nothing and no load is started.
            interstitialAd.showAd(location);
        }
    }

    private static void printLog(String log) {
    }

    @Override
    public void onClicked() {
    }

    @Override
    public void onHidden() {
        super.onHidden();
        // Reloading right after close means the next show has an ad ready sooner.
        loadAd();
    }

    @Override
    public void onDisplayed() {
        super.onDisplayed();
        provider.notifyInterstitialShowing();
    }

    @Override
    public void onLoaded() {
        super.onLoaded();
        printLog("onAdLoaded:" + adUnitId);
        loading = false;
        retryCount = 0;
    }

    boolean isReady() {
        return interstitialAd != null && interstitialAd.isReady();
    }


    void loadAd() {
        if (this.interstitialAd == null) {
            printLog("interstitial not init yet");
            return;
        }

        if (loading) {
            printLog("still loading, ignore");
            return;
        }

        printLog("loadAd:" + adUnitId);

        loading = true;
        // Any pending retry is dropped so a scheduled retry cannot start a second load alongside
        // this one.
        handler.removeCallbacksAndMessages(null);
        provider.applyMusicSetting();
        interstitialAd.loadAd();
    }

    void initAd() {
        if (interstitialAd != null) {
            printLog("already started");
            return;
        }

        if (TextUtils.isEmpty(adUnitId)) {
            printLog("unit id is missing");
            return;
        }

        this.interstitialAd = InterstitialAd.create(provider.getActivity(), adUnitId);
        this.interstitialAd.setCallbacks(this);
        loadAd();
    }


    private void trackError(String eventName, String error) {
        Bundle bundle = new Bundle();
        bundle.putString("error", error != null ? error : "unknown");
        Stats.onEvent(eventName, bundle);
    }

    @Override
    public void onDisplayFailed(String unit, String error) {
        printLog("onAdDisplayFailed:" + error);
        trackError("Ad_interstitial_show_fail", error);
        loadAd();
    }

    @Override
    public void onLoadFailed(String unit, String error) {
        printLog("onAdFailedToLoad:" + error);
        trackError("Ad_interstitial_load_fail", error);

        loading = false;

        // retry
        int count = ++retryCount;
        // Example: the first failure waits 2 s, the second 4 s, and so on up to the sixth, which
        // waits 64 s. Every later failure also waits 64 s.
        long delay = (long) Math.pow(2, Math.min(6, count));
        printLog("schedule retry after: " + TimeUnit.SECONDS.toMillis(delay) + " ms");
        // The retry goes back through loadAd, so its null and loading checks still apply.
        handler.postDelayed(this::loadAd, TimeUnit.SECONDS.toMillis(delay));
    }


}
