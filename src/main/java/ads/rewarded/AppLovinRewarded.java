/*
 * Runs rewarded ads through the AppLovin MAX SDK. displayAd gets the MaxRewardedAd for the unit
 * and installs a listener that turns each MAX callback into an adListener call with waterfall
 * details, or null and -1 when no waterfall info exists. It then hooks revenue reporting, starts
 * loading and lets RewardedAdapter stamp the load start and log the request. show refuses when no
 * ad is ready; otherwise it clears the rewarded flag and shows the ad. The rewarded flag and
 * videoStartTime are shared between callbacks and let onAdHidden grant a fallback credit when no
 * reward callback arrived.
 */
package ads.rewarded;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.concurrent.TimeUnit;

import ads.revenue.iaa.AdRevenueReporter;

public class AppLovinRewarded extends RewardedAdapter {

    /**
     * Null until displayAd runs, so isReady is false and show refuses before the first load.
     */
    private MaxRewardedAd rewardedAd;
    private int failedLoads;

    /**
     * Set by onUserRewarded and cleared at each show. It is volatile so that a write made in one
     * callback is visible across threads.
     */
    private volatile boolean rewarded = false;
    /**
     * Uptime in milliseconds when a video last started. It is not reset per show, so it stays 0
     * until the first start callback and otherwise keeps the previous start time.
     */
    private long videoStartTime = 0;

    public AppLovinRewarded(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    /**
     * Case-insensitive substring match on the MAX network name. Null or empty names count as not
     * Google, so they take the immediate fallback credit path.
     */
    private boolean isGoogleNetwork(String networkName) {
        if (TextUtils.isEmpty(networkName)) {
            return false;
        }
        return networkName.toLowerCase().contains("google") || networkName.toLowerCase().contains("admob");
    }


    @Override
    public boolean isReady() {
        return rewardedAd != null && rewardedAd.isReady();
    }

    @Override
    protected void displayAd(String placement) {
        // The listener set below replaces any earlier one on this instance. Its callbacks close
        // over this call's placement argument.
        rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity);
        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onRewardedVideoStarted(MaxAd ad) {
                videoStartTime = SystemClock.uptimeMillis();
                if (adListener != null) {
                    adListener.onVideoStarted();
                }
            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {
                if (adListener != null) {
                    adListener.onVideoCompleted();
                }
            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                // Set before the credit is built so that onAdHidden for this show skips its
                // fallback credit.
                rewarded = true;
                if (adListener != null) {
                    RewardInfo rewardInfo = new RewardInfo();
                    rewardInfo.addLabel(reward.getLabel());
                    rewardInfo.addAmount(reward.getAmount());

                    MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                    String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                    // A value of -1 marks missing waterfall info, and RevenueEventLogger then
                    // omits NetworkResponses.
                    int networkResponseCount = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                    adListener.onCredited(
                            rewardInfo,
                            adUnitId,
                            AppLovinRewarded.this.placement,
                            ad.getNetworkName(),
                            waterfallName,
                            networkResponseCount,
                            ad.getCreativeId(),
                            ad.getRevenue()
                    );
                }
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                failedLoads = 0;

                if (adListener != null) {
                    MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                    String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                    int networkResponseCount = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                    long latencyMillis = waterfallInfo != null ? waterfallInfo.getLatencyMillis() : -1;

                    // Load callbacks report the placement passed to displayAd. The display, click
                    // and hide callbacks read the field that show sets.
                    adListener.onAdLoaded(
                            adUnitId,
                            placement,
                            elapsedSince(loadStartTime),
                            null,
                            ad.getNetworkName(),
                            waterfallName,
                            networkResponseCount,
                            latencyMillis,
                            ad.getCreativeId(),
                            ad.getRevenue()
                    );
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                if (adListener != null) {
                    adListener.onAdLoadFailed(
                            adUnitId,
                            error.getMessage(),
                            placement,
                            elapsedSince(loadStartTime)
                    );
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (adListener != null) {
                    MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                    String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                    int networkResponseCount = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                    long latencyMillis = waterfallInfo != null ? waterfallInfo.getLatencyMillis() : -1;
                    adListener.onAdDisplayed(
                            adUnitId,
                            AppLovinRewarded.this.placement,
                            null,
                            ad.getNetworkName(),
                            waterfallName,
                            networkResponseCount,
                            latencyMillis,
                            ad.getCreativeId(),
                            ad.getRevenue()
                    );
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                if (adListener != null) {
                    MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                    String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                    int networkResponseCount = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                    // The show-failed duration is measured from loadStartTime, so it spans loading
                    // and the show attempt, not just display.
                    adListener.onAdDisplayFailed(
                            ad.getAdUnitId(),
                            error.getMessage(),
                            AppLovinRewarded.this.placement,
                            null,
                            ad.getNetworkName(),
                            waterfallName,
                            networkResponseCount,
                            ad.getCreativeId(),
                            elapsedSince(loadStartTime)
                    );
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (adListener != null) {
                    MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                    String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                    int networkResponseCount = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;

                    adListener.onAdClicked(
                            adUnitId,
                            AppLovinRewarded.this.placement,
                            null,
                            ad.getNetworkName(),
                            waterfallName,
                            networkResponseCount,
                            ad.getCreativeId(),
                            ad.getRevenue()
                    );
                }
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                if (adListener != null) {
                    MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                    String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                    int networkResponseCount = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                    long latencyMillis = waterfallInfo != null ? waterfallInfo.getLatencyMillis() : -1;

                    // Credit the reward on close when no reward callback came; for Google networks only after 15s of video
                    if (!rewarded) {
                        String networkName = ad.getNetworkName();
                        if (!isGoogleNetwork(networkName)) {
                            // The fallback credit carries an empty RewardInfo because no MaxReward
                            // exists here. It is sent before onAdHidden, so the credit event
                            // precedes the close event.
                            adListener.onCredited(
                                    new RewardInfo(),
                                    AppLovinRewarded.this.adUnitId,
                                    AppLovinRewarded.this.placement,
                                    ad.getNetworkName(),
                                    waterfallName,
                                    networkResponseCount,
                                    ad.getCreativeId(),
                                    ad.getRevenue()
                            );
                        } else {
                            // Example: a start at uptime 100000 and a close at 112000 gives 12000
                            // ms, under 15000, so no credit is given; a close at 116000 gives
                            // 16000 and credits. If no start callback came for this show, the gap
                            // is measured from the previous start or from 0.
                            if ((SystemClock.uptimeMillis() - videoStartTime) >= TimeUnit.SECONDS.toMillis(15)) {
                                adListener.onCredited(
                                        new RewardInfo(),
                                        AppLovinRewarded.this.adUnitId,
                                        AppLovinRewarded.this.placement,
                                        ad.getNetworkName(),
                                        waterfallName,
                                        networkResponseCount,
                                        ad.getCreativeId(),
                                        ad.getRevenue()
                                );
                            }
                        }
                    }

                    // The close duration is measured from shownTime, which RewardedAdapter sets
                    // when the impression is reported.
                    adListener.onAdHidden(
                            AppLovinRewarded.this.adUnitId,
                            AppLovinRewarded.this.placement,
                            null,
                            ad.getNetworkName(),
                            waterfallName,
                            networkResponseCount,
                            latencyMillis,
                            ad.getCreativeId(),
                            ad.getRevenue(),
                            elapsedSince(shownTime)
                    );
                }
            }
        });

        // Revenue goes straight to AdRevenueReporter, separately from the adListener path.
        rewardedAd.setRevenueListener(AdRevenueReporter::reportAdRevenue);
        rewardedAd.loadAd();
        // super.displayAd stamps loadStartTime and logs Ad_Request, both after loadAd has been
        // called.
        super.displayAd(placement);
    }

    @Override
    public void show(String placement) {
        // A show that is not ready logs Ad_Show with a limitation and returns before super.show,
        // so neither the placement field nor Ad_Showing is updated.
        if (!isReady()) {
            logShowState(placement, "sdk-Ad Not Ready");
            return;
        }

        // Cleared before showing so that onAdHidden judges only this show's reward callback.
        rewarded = false;

        logShowState(placement, null);
        rewardedAd.showAd(placement);
        // super.show stores the placement that later display callbacks read and logs Ad_Showing,
        // after Ad_Show was logged above.
        super.show(placement);
    }

}
