package ads.max.banner;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ads.revenue.iaa.RevenueEventLogger;

import ads.max.sdk.bridge.core.AdPresenter;
import app.ads.base.BaseAd;

/**
 * Base banner that logs every ad event to RevenueEventLogger and also forwards it to an optional
 * BannerVisibilityAdapter.
 */
public abstract class BannerAd extends BaseAd implements AdPresenter {

    /**
     * Sent to the SDK as the adaptive_banner extra parameter when a load starts.
     */
    protected boolean adaptiveBanner = true;
    private BannerVisibilityAdapter sdkManager;

    /**
     * Each callback first notifies sdkManager if one is set, then logs with the fixed format tag
     * "banner".
     */
    protected BannerVisibilityCallback eventListener = new BannerVisibilityCallback() {
        @Override
        public void onAdLoaded(@NonNull String adUnitId, @Nullable String placement,
                               long elapsedMs, @Nullable String sizeDesc,
                               @Nullable String network, @Nullable String waterfall,
                               int loadedCount, long latencyMs,
                               @Nullable String creativeId, double revenueUsd) {
            if (sdkManager != null) sdkManager.onLoaded();
            RevenueEventLogger.logAdLoaded(
                    "banner", adUnitId, placement, elapsedMs,
                    sizeDesc, network, waterfall,
                    loadedCount, latencyMs, creativeId, revenueUsd);
        }

        @Override
        public void onAdHidden(@NonNull String adPlacement, @Nullable String placement,
                                        @Nullable String sizeDesc, @Nullable String network,
                                        @Nullable String waterfall, int loadedCount,
                                        long latencyMs, @Nullable String creativeId,
                                        double revenueUsd, long showDelayMs) {
            if (sdkManager != null) sdkManager.onHidden();
            // The adUnitId logged here is the ad's own field, not the adPlacement argument
            // received by this callback.
            RevenueEventLogger.logAdClose(
                    "banner", adUnitId, placement, sizeDesc,
                    network, waterfall, loadedCount,
                    latencyMs, creativeId, revenueUsd, showDelayMs);
        }

        @Override
        public void onAdDisplayed(@NonNull String adPlacement, @Nullable String placement,
                                  @Nullable String sizeDesc, @Nullable String network,
                                  @Nullable String waterfall, int loadedCount,
                                  long latencyMs, @Nullable String creativeId, double revenueUsd) {
            if (sdkManager != null) sdkManager.onDisplayed();
            RevenueEventLogger.logAdImpression(
                    "banner", adUnitId, placement, sizeDesc, network,
                    waterfall, loadedCount, latencyMs, creativeId, revenueUsd);
        }

        @Override
        public void onAdClicked(@NonNull String adPlacement, @Nullable String placement,
                                @Nullable String sizeDesc, @Nullable String network,
                                @Nullable String waterfall, int loadedCount,
                                @Nullable String creativeId, double revenueUsd) {
            if (sdkManager != null) sdkManager.onClicked();
            RevenueEventLogger.logAdClick(
                    "banner", adUnitId, placement, sizeDesc, network,
                    waterfall, loadedCount, creativeId, revenueUsd);
        }

        @Override
        public void onAdDisplayFailed(@NonNull String adPlacement, @Nullable String creativeId,
                                      @Nullable String sizeDesc, @Nullable String network,
                                      @Nullable String waterfall, @Nullable String adUnitName,
                                      int loadedCount, @Nullable String errorMsg,
                                      long latencyMs) {
            if (sdkManager != null) sdkManager.onDisplayFailed(adPlacement, creativeId);
            // Logged in a different argument order from the callback's parameters; the callback's
            // creativeId goes in after errorMsg.
            RevenueEventLogger.logAdShowFailed(
                    "banner", adUnitId, sizeDesc, network, waterfall,
                    adUnitName, loadedCount, errorMsg, creativeId, latencyMs);
        }

        @Override
        public void onAdLoadFailed(@NonNull String adPlacement, String reason,
                                   @Nullable String placement, long latencyMs) {
            // The unit id comes from the SDK's failure callback, while the log line below uses
            // this ad's own adUnitId.
            if (sdkManager != null) sdkManager.onLoadFailed(adPlacement, reason);
            RevenueEventLogger.logAdFailed(
                    "banner", adUnitId, placement, reason, latencyMs);
        }

        @Override
        public void onAdExpanded() {
            if (sdkManager != null) sdkManager.onExpanded();
        }

        @Override
        public void onAdCollapsed() {
            if (sdkManager != null) sdkManager.onCollapsed();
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
        // Starting timestamp for the elapsed-time values reported when a load ends.
        this.loadStartTime = System.currentTimeMillis();
        RevenueEventLogger.logAdRequest("banner", adUnitId, placement);
    }

    /**
     * Subclasses must call super so the error is logged; a null message is logged as it is.
     */
    @CallSuper
    protected void reportError(@Nullable String placement, @Nullable String message) {
        RevenueEventLogger.logAdShow("banner", adUnitId, placement, message);
    }

    /**
     * Subclasses call this only after a successful attach, so the placement is saved and the
     * attach is logged once the view is in place.
     */
    @CallSuper
    public void attachToContainer(ViewGroup adContainer, String placement) {
        this.placement = placement;
        RevenueEventLogger.logAdShowing("banner", adUnitId, placement);
    }

    public void setSdkManager(BannerVisibilityAdapter sdkManager) {
        this.sdkManager = sdkManager;
    }

    /**
     * The only factory: every banner built through it is MAX-backed.
     */
    public static BannerAd create(Activity activity, String adUnitId) {
        return new MaxBannerAd(activity, adUnitId);
    }
}
