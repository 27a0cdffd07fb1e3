package com.teltano.ad;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.teltano.stats.Stats;
import com.teltano.sugar.Sugar;
import com.teltano.sugar.SugarActivity;

/**
 * Keeps one app open ad cached for the whole process and shows it when the process returns to the
 * foreground. It registers itself with ProcessLifecycleOwner, so its events follow the whole app
 * rather than a single activity.
 */
public class AdMobAppOpenAd implements LifecycleObserver {
    private final Application application;
    private final String adUnitId;

    private Handler handler;

    // cached ad
    private AppOpenAd appOpenAd = null;
    private long loadTime = 0L;
    private long stopTime = 0L;
    private boolean loading = false;
    private boolean waitingForLoadingScreen = true;

    // retry mechanism
    private int failedLoadCount = 0;

    // max cache time, 4 hours
    private static final long MAX_CACHE_TIME = 4 * 60 * 60 * 1000;

    public AdMobAppOpenAd(Application application, String adUnitId) {
        this.application = application;
        this.adUnitId = adUnitId;
        // Message 1 is the delayed retry sent from onAdFailedToLoad. loadAd clears any pending one
        // before it starts a new request, so two retries never overlap.
        handler = new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what == 1) {
                loadAd();
                return true;
            }
            return false;
        });
        // Process lifecycle events arrive on the main thread, so the fields here are only touched
        // from the main looper.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        MobileAds.disableMediationAdapterInitialization(application);
        MobileAds.initialize(application);
    }

    private static void printLog(String log) {
    }


    /**
     * The foreground pass shows an ad that is already cached. It does not wait for a new load
     * here. Loading is started from onStart, which runs before onResume.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        printLog("onResume");
        if (canShowOnResume()) {
            showIfReady();
            Stats.onEvent("Ad_open_request");
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        printLog("onStart");
        // fetch ad as soon as possible
        if (!isAdAvailable()) {
            loadAd();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        printLog("onStop");
        // canShowOnResume measures the length of the pause from this time. Before the first stop
        // it is 0, so the 3 second gate passes on the first resume.
        stopTime = System.currentTimeMillis();
    }

    /**
     * Check if ad cache is expired.
     */
    private boolean isExpired() {
        // loadTime is 0 until the first load, so the difference is very large then. isAdAvailable
        // still stays false in that case because appOpenAd is null.
        long diff = System.currentTimeMillis() - loadTime;
        return diff >= MAX_CACHE_TIME;
    }

    /**
     * Check if ad exists and can be shown.
     */
    private boolean isAdAvailable() {
        return appOpenAd != null && !isExpired();
    }


    private final AppOpenAd.AppOpenAdLoadCallback loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
        @Override
        public void onAdLoaded(@NonNull AppOpenAd ad) {
            log("onAdLoaded");
            loading = false;
            failedLoadCount = 0;
            appOpenAd = ad;
            loadTime = System.currentTimeMillis();

            // Only the first ad that loads while the game is still on its loading screen is shown
            // straight away. After that, waitingForLoadingScreen stays false and shows come only
            // from the resume path.
            if (waitingForLoadingScreen && Sugar.isInLoadingScreen()) {
                waitingForLoadingScreen = false;
                showIfReady();
            }

        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            log("onAdFailedToLoad:" + loadAdError);
            loading = false;

            // retry up to 3 times, with a growing interval
            if (failedLoadCount++ < 3) {
                handler.sendEmptyMessageDelayed(1, failedLoadCount * 10 * 1000);
            }
        }
    };

    /**
     * Show the app open ad if it is available and allowed.
     */
    private void showIfReady() {
        SugarActivity activity = SugarActivity.instance;
        if (activity == null) {
            return;
        }

        if (!isAdAvailable()) {
            return;
        }

        if (!Sugar.canShowOpenAd()) {
            return;
        }

        printLog("Will show ad");
        // The callback is attached right before showing, so dismissing the ad or failing to show it
        // clears the cache and starts the next load.
        appOpenAd.setFullScreenContentCallback(fullScreenCallback);
        appOpenAd.show(activity);
        Stats.onEvent("Ad_open_show");

    }

    static void log(String log) {
        printLog(log);
    }

    private void loadAd() {

        printLog("fetch ad");

        if (!Sugar.isAdEnabled()) {
            printLog("user paid remove ad, ignore");
            return;
        }
        if (isAdAvailable()) {
            printLog("already have an ad, ignore");
            return;
        }
        if (loading) {
            printLog("Still in loading, ignore");
            return;
        }
        loading = true;
        // This drops any queued retry, so a manual load and a scheduled retry do not run together.
        handler.removeMessages(1);
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(application, adUnitId, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    private boolean canShowOnResume() {

        // don't show if pause time is too short
        if (System.currentTimeMillis() - stopTime < 3000) {
            return false;
        }

        // if activity is in background
        SugarActivity activity = SugarActivity.instance;
        if (activity == null || !activity.isActive()) {
            return false;
        }

        // check if ad is enabled
        return Sugar.canShowOpenAd();
    }

    private FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {
        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            log("onAdFailedToShowFullScreenContent:" + adError);
            // A cached ad that failed to show is dropped as a dismissed one is, and a new one loads.
            appOpenAd = null;
            loadAd();
        }

        // Called when fullscreen content is dismissed.
        @Override
        public void onAdDismissedFullScreenContent() {
            log("onAdDismissedFullScreenContent");

            // Set the reference to null so isAdAvailable() returns false.
            appOpenAd = null;

            // load ad again
            loadAd();
        }

        @Override
        public void onAdShowedFullScreenContent() {
            log("onAdShowedFullScreenContent");

            Stats.onEvent("Ad_open_showing");
        }

        @Override
        public void onAdImpression() {
            log("onAdImpression");
        }
    };
}
