/*
 * Base class for rewarded ads that turns implementation callbacks into app notifications and
 * revenue events. Subclasses call the adListener field. Each of its handlers first notifies the
 * app's RewardedListener, if one is set, then logs the matching RevenueEventLogger event under the
 * format rewarded. Load maps to Ad_Loaded, load failure to Ad_Failed, display to Ad_Impression,
 * display failure to Ad_Show_Failed, click to Ad_Click, hide to Ad_Close and credit to
 * Ad_GottenCredit, while video start and completion are only forwarded. displayAd and show stamp
 * timing and placement state that later callbacks read, and create always builds the AppLovin
 * implementation.
 */
package ads.rewarded;

import android.app.Activity;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ads.revenue.iaa.RevenueEventLogger;
import app.ads.base.BaseAd;

public abstract class RewardedAdapter extends BaseAd {

    /**
     * The app's callbacks. This may be null, in which case events are still logged.
     */
    private RewardedListener listener;

    /**
     * Protected so subclasses can call it. The handlers read listener at call time, so setListener
     * takes effect for the events that follow it.
     */
    protected RewardedAdListener adListener = new RewardedAdListener() {
        @Override
        public void onVideoStarted() {
            super.onVideoStarted();
            if (listener != null) {
                listener.onVideoStarted();
            }
        }

        @Override
        public void onVideoCompleted() {
            super.onVideoCompleted();
            if (listener != null) {
                listener.onVideoCompleted();
            }
        }

        @Override
        public void onAdLoaded(@NonNull String adUnitId,
                               @Nullable String placement,
                               long loadedDuration,
                               @Nullable String size,
                               @Nullable String networkName,
                               @Nullable String waterfallName,
                               int networkResponses,
                               long latencyMillis,
                               @Nullable String creativeId,
                               double revenue) {
            if (listener != null) {
                listener.onLoaded();
            }
            // Like onCredited, this handler logs the adUnitId passed in by the callback; the other
            // handlers log this adapter's own field.
            RevenueEventLogger.logAdLoaded("rewarded",
                    adUnitId,
                    placement,
                    loadedDuration,
                    size,
                    networkName,
                    waterfallName,
                    networkResponses,
                    latencyMillis,
                    creativeId,
                    revenue
            );
        }

        @Override
        public void onAdLoadFailed(@NonNull String adUnitId, String error,
                                   @Nullable String placement,
                                   long loadedDuration) {
            if (listener != null) {
                listener.onLoadFailed(adUnitId, error);
            }
            // The app listener gets the unit id from the callback, while the log uses this
            // adapter's own adUnitId.
            RevenueEventLogger.logAdFailed("rewarded", RewardedAdapter.this.adUnitId, placement, error, loadedDuration);
        }

        @Override
        public void onAdDisplayed(@NonNull String adUnitId,
                                  @Nullable String placement,
                                  @Nullable String size,
                                  @Nullable String networkName,
                                  @Nullable String waterfallName,
                                  int networkResponses,
                                  long latencyMillis, @Nullable String creativeId,
                                  double revenue) {
            // Recorded with System.currentTimeMillis before the app is notified. AppLovinRewarded
            // computes the close duration from this value.
            shownTime = System.currentTimeMillis();
            if (listener != null) {
                listener.onDisplayed();
            }
            RevenueEventLogger.logAdImpression("rewarded",
                    RewardedAdapter.this.adUnitId,
                    placement,
                    size,
                    networkName,
                    waterfallName,
                    networkResponses,
                    latencyMillis,
                    creativeId,
                    revenue
            );
        }

        @Override
        public void onAdDisplayFailed(@NonNull String adUnitId,
                                      @Nullable String error,
                                      @Nullable String placement,
                                      @Nullable String size,
                                      @Nullable String networkName,
                                      @Nullable String waterfallName,
                                      int networkResponses,
                                      @Nullable String creativeId,
                                      long showingDuration) {
            if (listener != null) {
                listener.onDisplayFailed(adUnitId, error);
            }

            // A null error is passed to the app listener as is, and the logger then omits Error.
            RevenueEventLogger.logAdShowFailed("rewarded",
                    RewardedAdapter.this.adUnitId,
                    placement,
                    size,
                    networkName,
                    waterfallName,
                    networkResponses,
                    creativeId,
                    error,
                    showingDuration
            );
        }

        @Override
        public void onAdClicked(@NonNull String adUnitId,
                                @Nullable String placement,
                                @Nullable String size,
                                @Nullable String networkName,
                                @Nullable String waterfallName,
                                int networkResponses,
                                @Nullable String creativeId,
                                double revenue) {
            if (listener != null) {
                listener.onClicked();
            }
            RevenueEventLogger.logAdClick("rewarded",
                    RewardedAdapter.this.adUnitId,
                    placement,
                    size,
                    networkName,
                    waterfallName,
                    networkResponses,
                    creativeId,
                    revenue
            );
        }

        @Override
        public void onAdHidden(@NonNull String adUnitId,
                               @Nullable String placement,
                               @Nullable String size,
                               @Nullable String networkName,
                               @Nullable String waterfallName,
                               int networkResponses,
                               long latencyMillis,
                               @Nullable String creativeId,
                               double revenue,
                               long showingDuration) {
            if (listener != null) {
                listener.onHidden();
            }
            // The app hears onHidden before Ad_Close is logged. showingDuration arrives already
            // computed by the caller.
            RevenueEventLogger.logAdClose("rewarded",
                    RewardedAdapter.this.adUnitId,
                    placement,
                    size,
                    networkName,
                    waterfallName,
                    networkResponses,
                    latencyMillis,
                    creativeId,
                    revenue,
                    showingDuration
            );
        }

        @Override
        public void onCredited(RewardInfo rewardInfo,
                               @NonNull String adUnitId,
                               @Nullable String placement,
                               @Nullable String networkName,
                               @Nullable String waterfallName,
                               int networkResponses,
                               @Nullable String creativeId,
                               double revenue) {
            if (listener != null) {
                listener.onRewardGranted(rewardInfo);
            }
            // Size is always null here, so Ad_GottenCredit never carries Size.
            RevenueEventLogger.logAdGottenCredit("rewarded",
                    adUnitId,
                    placement,
                    null,
                    networkName,
                    waterfallName,
                    networkResponses,
                    creativeId,
                    revenue
            );
        }
    };

    public RewardedAdapter(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    @Override
    protected void displayAd(String placement) {
        // Wall-clock start of the load. The load, load-failure and show-failure durations are
        // measured from here. Overrides must call super to keep this stamp and the Ad_Request
        // event.
        loadStartTime = System.currentTimeMillis();
        RevenueEventLogger.logAdRequest("rewarded", adUnitId, placement);
    }

    public void show(String placement) {
        // Stored before logging so that the display, click, hide and credit callbacks report this
        // placement.
        this.placement = placement;
        RevenueEventLogger.logAdShowing("rewarded", adUnitId, placement);
    }

    /**
     * Always returns the AppLovin MAX implementation.
     */
    public static RewardedAdapter create(Activity activity, String adUnitId) {
        return new AppLovinRewarded(activity, adUnitId);
    }

    @CallSuper
    protected void logShowState(@Nullable String placement, @Nullable String limitation) {
        RevenueEventLogger.logAdShow("rewarded", adUnitId, placement, limitation);
    }

    /**
     * Replaces any earlier listener. Passing null stops app notifications but not logging.
     */
    public void setListener(RewardedListener listener) {
        this.listener = listener;
    }
}
