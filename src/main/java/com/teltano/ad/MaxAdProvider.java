/*
 * Implements AdProvider on top of a mediation SDK manager. The constructor builds banner,
 * interstitial and rewarded wrappers from config keys and starts SDK initialization; when
 * initialization completes, consent is resolved and loadAds runs. A reward request made while no
 * ad is ready sets a pending flag, starts a load and arms an 8 second timeout. Either the rewarded
 * wrapper's onLoaded or the timeout then takes the request through consumeRewardRequest. SDK
 * events are forwarded to Stats and AdjustTracker.
 */
package com.teltano.ad;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.teltano.stats.Stats;
import com.teltano.sugar.AdjustTracker;
import com.teltano.sugar.Sugar;
import com.teltano.sugar.SugarActivity;

import ads.max.bridge.AdSdkManager;
import ads.max.bridge.InitializationListener;
import ads.max.bridge.MaxEventCallback;
import app.ads.applicability.AdApplicability;

public class MaxAdProvider extends AdProvider {

    /**
     * The three wrappers are created in initSdk during construction, so they are non-null once the
     * constructor returns.
     */
    private MaxBannerAd bannerAd;
    private MaxInterstitialAd interstitialAd;

    private MaxRewardedAd rewardedAd;
    /**
     * This is created lazily in loadAds, and only when ads are enabled and the "openAd" config key
     * is non-empty.
     */
    private AdMobAppOpenAd appOpenAd;

    /**
     * The pending reward request set by showAd. rewardPlacement keeps the location passed there so
     * it can be shown once the ad loads.
     */
    private boolean rewardRequested = false;
    private String rewardPlacement;

    private AdParams config;

    public MaxAdProvider(SugarActivity activity, AdParams config) {
        super(activity);
        this.config = config;
        initSdk();
    }

    @Override
    public int getBannerHeight(Activity activity) {
        // The height includes the configured bottom margin, not just the banner itself.
        return bannerAd.getTotalHeight();
    }

    @Override
    public void acceptConsent() {
        // Consent is recorded before loading starts. Running loadAds again is tolerated, because
        // each wrapper ignores a second start and appOpenAd is only created while it is null.
        AdSdkManager.getInstance().setUserConsent(true, getActivity());
        loadAds();
    }

    @Override
    public void hideBanner() {
        bannerAd.hide();
    }

    @Override
    public void rejectConsent() {
        AdSdkManager.getInstance().setUserConsent(false, getActivity());
        loadAds();
    }

    @Override
    public void showBanner() {
        bannerAd.show();
    }

    @Override
    public void destroyBanner() {
        bannerAd.destroy();
    }

    @Override
    public void loadBanner() {
        bannerAd.load();
    }

    @Override
    public void loadInterstitial() {
        interstitialAd.loadAd();
    }

    @Override
    public void loadRewardAd() {
        rewardedAd.loadAd();
    }

    @Override
    public void showRewardAd() {
        // A null location is passed because this entry point has no placement name.
        rewardedAd.show(null);
    }

    @Override
    public void showInterstitial() {
        interstitialAd.show(null);
    }

    @Override
    public boolean isReady() {
        // Readiness here covers only the rewarded ad; interstitial readiness goes through
        // isAdReady.
        return rewardedAd.isReady();
    }

    @Override
    public String getName() {
        return "MAX";
    }

    @Override
    public void showPrivacyOptions() {
        AdSdkManager.getInstance().showMediationDebugger(getActivity());
    }

    /**
     * This reads and clears the reward request in one step. Whichever of the success path and the
     * 8 second timeout runs first handles the request, and the other finds it already cleared.
     * Handling it drops the timeouts still pending, so none of them can take a later request.
     */
    boolean consumeRewardRequest() {
        if (rewardRequested) {
            rewardRequested = false;
            handler.removeCallbacksAndMessages(this);
            return true;
        }
        return false;
    }

    AdParams getConfig() {
        return config;
    }

    String getRewardPlacement() {
        return rewardPlacement;
    }

    /**
     * A missing key yields a null unit id, which each wrapper treats as empty and then skips
     * loading.
     */
    private void initSdk() {
        this.bannerAd = new MaxBannerAd(this, config.getString("banner"));
        this.interstitialAd = new MaxInterstitialAd(this, config.getString("interstitial"));
        this.rewardedAd = new MaxRewardedAd(this, config.getString("reward_1"));

        final SugarActivity activity = getActivity();
        AdSdkManager.getInstance().initialize(activity, new InitializationListener() {

            @Override
            public void onInitializationComplete() {

                AdApplicability consentState = AdSdkManager.getInstance().getConsentFlow().getApplicability();
                log("Consent dialog state: " + consentState);
                // Outside the consent-applicable region, ads load straight away without recording
                // consent.
                if (consentState == AdApplicability.APPLIES) {
                    int gdprSetting = getGdprConsentStatus();
                    // With status 0 the dialog is shown on the GL thread and no ads load on this
                    // path. loadAds runs only once acceptConsent or rejectConsent is called.
                    if (gdprSetting == 0) {
                        activity.runOnGLThread(() -> showConsentDialog());
                    } else if (gdprSetting == -1) {
                        AdSdkManager.getInstance().setUserConsent(false, activity);
                        loadAds();
                    } else {
                        AdSdkManager.getInstance().setUserConsent(true, activity);
                        loadAds();
                    }
                } else {
                    loadAds();
                }

            }
        });

        AdSdkManager.getInstance().setCallback(new MaxEventCallback() {
            @Override
            public double[] getRevenueValues() {
                // Four remote-config thresholds are returned in a fixed order, from the top 10
                // percent to the top 40 percent.
                return new double[]{
                        FirebaseRemoteConfig.getInstance().getDouble("s_ad_top10percent"),
                        FirebaseRemoteConfig.getInstance().getDouble("s_ad_top20percent"),
                        FirebaseRemoteConfig.getInstance().getDouble("s_ad_top30percent"),
                        FirebaseRemoteConfig.getInstance().getDouble("s_ad_top40percent"),
                };
            }

            @Override
            public int getLogLevel() {
                // The remote-config long is narrowed to int for the SDK's log level.
                return (int) FirebaseRemoteConfig.getInstance().getLong("adsdk_log_level");
            }

            @Override
            public void onEvent(String key, Bundle params) {
                // Impression revenue events also go to Adjust's revenue tracking. Every event,
                // including this one, is then sent to both Stats and AdjustTracker.
                if ("Ad_Impression_Revenue".equals(key)) {
                    AdjustTracker.trackAdRevenue(
                            params.getDouble("revenue"),
                            params.getString("networkName"),
                            params.getString("adUnitIdentifier"),
                            params.getString("placement")
                    );
                }
                Stats.onEvent(key, params);
                AdjustTracker.trackEvent(key, params);
            }
        });

    }

    private void loadAds() {
        printLog("startLoadAd");

        // The ads-enabled check gates the banner, interstitial and app open ads. The rewarded ad
        // is initialized regardless, so reward videos stay available when other ads are off.
        if (Sugar.isAdEnabled()) {
            bannerAd.load();
            interstitialAd.initAd();

            String appOpenAdUnitId = config.getString("openAd");
            if (!TextUtils.isEmpty(appOpenAdUnitId) && appOpenAd == null) {
                appOpenAd = new AdMobAppOpenAd(getActivity().getApplication(), appOpenAdUnitId);
            }
        }

        rewardedAd.initAd();
    }

    private static void printLog(String message) {
    }

    static void log(String log) {
        printLog(log);
    }

    void applyMusicSetting() {
        boolean isMuted = !Sugar.isMusicOn();
        // Ads are muted exactly when music is off. Both wrappers call this before every load.
        AdSdkManager.getInstance().setMuted(getActivity(), isMuted);
    }

    @Override
    public boolean isAdReady(int placement) {
        if (AdProvider.isRewardAd(placement)) {
            return rewardedAd.isReady();
        } else {
            return interstitialAd.isReady();
        }
    }

    @Override
    public String getDebugInfo(Activity activity) {
        return bannerAd.getStats();
    }

    @Override
    public void showAd(int placement, String location) {
        // Example: a reward request at uptime T with no ad ready stores the location and loads. If
        // onLoaded arrives at T+3000, it consumes the request and shows the ad. If nothing
        // arrives, the timeout at T+8000 consumes it and reports failure.
        if (AdProvider.isRewardAd(placement)) {
            if (rewardedAd.isReady()) {
                rewardedAd.show(location);
                return;
            }
            rewardRequested = true;
            rewardPlacement = location;
            rewardedAd.loadAd();

            // notify failed if no response
            handler.postAtTime(() -> {
                if (consumeRewardRequest()) {
                    notifyRewardFailed();
                }
            }, this, SystemClock.uptimeMillis() + 8000);
        } else {
            // When the interstitial is not ready, only a load starts. The request is not kept and
            // nothing is shown later.
            if (interstitialAd.isReady()) {
                interstitialAd.show(location);
            } else {
                interstitialAd.loadAd();
            }
        }
    }

}
