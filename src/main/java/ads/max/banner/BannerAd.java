/*
 * Abstract banner ad base that turns ad SDK events into revenue log events tagged "banner" and
 * passes them on to an optional BannerVisibilityAdapter. A subclass starts the load in its
 * displayAd override and then calls super.displayAd, which stamps loadStartTime and logs the
 * request; create always makes a MaxBannerAd for this. The SDK listener that the subclass installs
 * drives eventListener. The placement given to attachToContainer is kept in the inherited field,
 * where later displayed and clicked events read it. Show attempts are logged through trackShow,
 * and first attaches to a container through attachToContainer.
 */
package ads.max.banner;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ads.revenue.iaa.RevenueEventLogger;

import ads.max.sdk.bridge.core.AdPresenter;
import app.ads.base.BaseAd;

public abstract class BannerAd extends BaseAd implements AdPresenter {

    /**
     * Defaults to true. MaxBannerAd reads it only inside displayAd, so a change made through
     * setAdaptiveBanner applies from the next load.
     */
    protected boolean adaptiveBanner = true;
    /**
     * Null until setCallbacks is called. Every handler checks for null, so without an adapter the
     * events are still logged but nobody is notified; setting a new adapter replaces the old one.
     */
    private BannerVisibilityAdapter callbacks;

    /**
     * Each callback first notifies callbacks if set, then logs with the fixed format tag
     * "banner".
     */
    protected BannerVisibilityCallback eventListener = new BannerVisibilityCallback() {
        // Unlike the other logging handlers, this one logs the adUnitId argument it received
        // rather than the ad's own field. The caller measures elapsedMs from loadStartTime.
        @Override
        public void onAdLoaded(@NonNull String adUnitId, @Nullable String placement,
                               long elapsedMs, @Nullable String size,
                               @Nullable String networkName, @Nullable String waterfallName,
                               int networkResponses, long latencyMs,
                               @Nullable String creativeId, double revenue) {
            if (callbacks != null) callbacks.onLoaded();
            RevenueEventLogger.logAdLoaded(
                    "banner", adUnitId, placement, elapsedMs,
                    size, networkName, waterfallName,
                    networkResponses, latencyMs, creativeId, revenue);
        }

        @Override
        public void onAdHidden(@NonNull String adUnitId, @Nullable String placement,
                                        @Nullable String size, @Nullable String networkName,
                                        @Nullable String waterfallName, int networkResponses,
                                        long latencyMs, @Nullable String creativeId,
                                        double revenue, long showDelayMs) {
            if (callbacks != null) callbacks.onHidden();
            // The adUnitId logged here is the ad's own field, not the adUnitId argument received
            // by this callback.
            RevenueEventLogger.logAdClose(
                    "banner", BannerAd.this.adUnitId, placement, size,
                    networkName, waterfallName, networkResponses,
                    latencyMs, creativeId, revenue, showDelayMs);
        }

        @Override
        public void onAdDisplayed(@NonNull String adUnitId, @Nullable String placement,
                                  @Nullable String size, @Nullable String networkName,
                                  @Nullable String waterfallName, int networkResponses,
                                  long latencyMs, @Nullable String creativeId, double revenue) {
            if (callbacks != null) callbacks.onDisplayed();
            RevenueEventLogger.logAdImpression(
                    "banner", BannerAd.this.adUnitId, placement, size, networkName,
                    waterfallName, networkResponses, latencyMs, creativeId, revenue);
        }

        @Override
        public void onAdClicked(@NonNull String adUnitId, @Nullable String placement,
                                @Nullable String size, @Nullable String networkName,
                                @Nullable String waterfallName, int networkResponses,
                                @Nullable String creativeId, double revenue) {
            if (callbacks != null) callbacks.onClicked();
            RevenueEventLogger.logAdClick(
                    "banner", BannerAd.this.adUnitId, placement, size, networkName,
                    waterfallName, networkResponses, creativeId, revenue);
        }

        @Override
        public void onAdDisplayFailed(@NonNull String adUnitId, @Nullable String code,
                                      @Nullable String placement, @Nullable String size,
                                      @Nullable String networkName, @Nullable String waterfallName,
                                      int networkResponses, @Nullable String creativeId,
                                      long latencyMs) {
            // The adapter receives the callback's adUnitId and failure code, while the log uses
            // the ad's own field with the same code.
            if (callbacks != null) callbacks.onDisplayFailed(adUnitId, code);
            RevenueEventLogger.logAdShowFailed(
                    "banner", BannerAd.this.adUnitId, placement, size, networkName, waterfallName,
                    networkResponses, creativeId, code, latencyMs);
        }

        @Override
        public void onAdLoadFailed(@NonNull String adUnitId, String reason,
                                   @Nullable String placement, long latencyMs) {
            // The reason string goes unchanged to both the adapter and the log, and it has no null
            // annotation.
            if (callbacks != null) callbacks.onLoadFailed(adUnitId, reason);
            RevenueEventLogger.logAdFailed(
                    "banner", BannerAd.this.adUnitId, placement, reason, latencyMs);
        }

        @Override
        public void onAdExpanded() {
            // Expand and collapse events only reach the adapter, and no revenue event is logged
            // for them.
            if (callbacks != null) callbacks.onExpanded();
        }

        @Override
        public void onAdCollapsed() {
            if (callbacks != null) callbacks.onCollapsed();
        }
    };

    public BannerAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    public void setAdaptiveBanner(boolean adaptiveBanner) {
        this.adaptiveBanner = adaptiveBanner;
    }

    @Override
    protected void displayAd(String placement) {
        // The start time is set here, so an override that calls super after starting its load, as
        // MaxBannerAd does, measures the elapsed load time from this point.
        this.loadStartTime = System.currentTimeMillis();
        RevenueEventLogger.logAdRequest("banner", adUnitId, placement);
    }

    /**
     * Subclasses must call super so the show attempt is logged, with its failure code or null.
     */
    @CallSuper
    protected void trackShow(@Nullable String placement, @Nullable String code) {
        // A null code marks an attempt that went ahead, and any other value is the reason it
        // failed. For example, MaxBannerAd passes a message when the view or the container is
        // null.
        RevenueEventLogger.logAdShow("banner", adUnitId, placement, code);
    }

    @CallSuper
    public void attachToContainer(ViewGroup adContainer, String placement) {
        // MaxBannerAd's displayed and clicked events report this stored placement. The showing
        // event is logged only when a subclass reaches this super call.
        this.placement = placement;
        RevenueEventLogger.logAdShowing("banner", adUnitId, placement);
    }

    public void setCallbacks(BannerVisibilityAdapter callbacks) {
        this.callbacks = callbacks;
    }

    public static BannerAd create(Activity activity, String adUnitId) {
        // Always returns the MAX-backed implementation.
        return new MaxBannerAd(activity, adUnitId);
    }
}
