/*
 * Wraps one rewarded ad. initAd creates it once and starts the first load. loadAd ignores calls
 * while loading, and setLoading limits that state with a one-minute timeout. A successful load
 * resets retries and serves any reward request pending on the provider. A failure retries with a
 * delay that cycles from 2 to 64 seconds. Reward, start, showing, close and display-failure events
 * are passed to the provider's notify methods.
 */
package com.teltano.ad;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.teltano.stats.Stats;

import ads.rewarded.RewardInfo;
import ads.rewarded.RewardedAdapter;
import ads.rewarded.RewardedListener;

import java.util.concurrent.TimeUnit;

public class MaxRewardedAd extends RewardedListener {

    private RewardedAdapter rewardedAd;
    /**
     * Keeping the Runnable in a field lets loadAd cancel a pending retry with removeCallbacks on
     * the same instance.
     */
    private Runnable loadRunnable = this::loadAd;
    private int retryCount;
    private boolean loading;

    private MaxAdProvider provider;
    private Handler handler;

    private String adUnitId;

    // reset the loading flag if no load callback arrives in time
    private Runnable loadingTimeout = new Runnable() {
        @Override
        public void run() {
            // The timeout only clears the flag so that the next loadAd call is accepted; it does
            // not start a load itself.
            loading = false;
        }
    };

    MaxRewardedAd(MaxAdProvider provider, String adUnitId) {
        this.provider = provider;
        this.adUnitId = adUnitId;
        this.handler = new Handler(Looper.getMainLooper());
    }

    private static void printLog(String log) {
    }

    @Override
    public void onClicked() {

    }

    @Override
    public void onHidden() {
        super.onHidden();
        printLog("onAdHidden");

        // closing is reported to the game after a short delay
        provider.notifyRewardClosedDelayed();
        // The next ad starts loading as soon as the current one closes.
        loadAd();
    }

    @Override
    public void onDisplayed() {
        printLog("onAdDisplayed");

    }

    @Override
    public void onLoaded() {
        retryCount = 0;
        setLoading(false);

        // show ad if needed
        if (provider.consumeRewardRequest()) {
            show(provider.getRewardPlacement());
        }
    }

    @Override
    public void onVideoCompleted() {
        printLog("onRewardedVideoCompleted");
    }

    @Override
    public void onVideoStarted() {
        printLog("onRewardedVideoStarted");
        provider.notifyRewardShowing();
    }

    boolean isReady() {
        return rewardedAd != null && rewardedAd.isReady();
    }

    void loadAd() {
        if (rewardedAd == null) {
            printLog("rewarded not init yet");
            return;
        }

        if (loading) {
            printLog("still loading, ignore");
            return;
        }

        printLog("loadAd:" + adUnitId);

        // auto set volume
        provider.applyMusicSetting();

        // A pending retry is cancelled so it cannot fire in the middle of this load.
        handler.removeCallbacks(loadRunnable);
        setLoading(true);
        rewardedAd.loadAd();
    }

    void initAd() {
        if (rewardedAd != null) {
            printLog("already started");
            return;
        }

        if (TextUtils.isEmpty(adUnitId)) {
            printLog("missing rewarded id");
            return;
        }

        this.rewardedAd = RewardedAdapter.create(provider.getActivity(), adUnitId);
        this.rewardedAd.setListener(this);
        loadAd();
    }

    /*
     * Track ad loading error
     */
    private void trackError(String eventName, String error) {
        Bundle bundle = new Bundle();
        bundle.putString("error", error != null ? error : "unknown");
        Stats.onEvent(eventName, bundle);
    }

    void show(String location) {
        if (isReady()) {
            rewardedAd.show(location);
            // Start is reported right after the show call, separately from onVideoStarted, which
            // reports showing.
            provider.notifyRewardStarted();
        }

    }

    @Override
    public void onRewardGranted(RewardInfo reward) {
        printLog("onUserRewarded");
        provider.notifyRewardCompleted();
    }

    @Override
    public void onLoadFailed(String unit, String error) {
        printLog("onAdFailedToLoad:" + error);
        trackError("Ad_RV_load_fail", error);

        setLoading(false);

        // retry delay cycles from 2s up to 64s
        long delay = 2 << (retryCount % 6);

        printLog("schedule retry after: " + TimeUnit.SECONDS.toMillis(delay) + " ms");

        handler.postDelayed(loadRunnable, TimeUnit.SECONDS.toMillis(delay));
        // The count is incremented after the delay is computed, so the first failure uses 2 s.
        retryCount++;
    }

    @Override
    public void onDisplayFailed(String unit, String error) {
        printLog("onAdDisplayFailed:" + error);
        trackError("Ad_RV_show_fail", error);
        // Consuming the request also cancels the provider's 8 second timeout, so the failure below
        // is reported once rather than twice.
        provider.consumeRewardRequest();

        provider.notifyRewardFailed();
        loadAd();
    }

    private void setLoading(boolean loading) {
        this.loading = loading;
        handler.removeCallbacks(loadingTimeout);
        if (this.loading) {
            // Starting a load arms the one-minute timeout, and any state change cancels the
            // previous one.
            handler.postDelayed(loadingTimeout, TimeUnit.MINUTES.toMillis(1));
        }
    }
}
