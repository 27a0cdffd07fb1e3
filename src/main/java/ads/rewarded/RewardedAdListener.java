/*
 * Defines the callbacks an ad implementation sends to RewardedAdapter, adding reward events to
 * AdEventListener. Video start and completion default to doing nothing.
 */
package ads.rewarded;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ads.base.AdEventListener;

public abstract class RewardedAdListener implements AdEventListener {

    public void onVideoStarted() {
    }

    public void onVideoCompleted() {
    }

    /**
     * Must be implemented. AppLovinRewarded calls it from the MAX reward callback or from the
     * fallback when the ad closes.
     */
    public abstract void onCredited(RewardInfo rewardInfo,
                                    @NonNull String adUnitId,
                                    @Nullable String placement,
                                    @Nullable String networkName,
                                    @Nullable String waterfallName,
                                    int networkResponseCount,
                                    @Nullable String creativeId,
                                    double revenue);
}
