/*
 * Abstract interstitial that turns ad lifecycle events into two outputs: the optional
 * InterstitialCallbacks set by the app, and RevenueEventLogger entries tagged "interstitial". A
 * subclass, such as the one returned by create, drives the SDK and calls eventListener's methods.
 * displayAd here stamps the load start and logs the request, and showAd stores the placement that
 * later display, click and close events report. These timestamps feed the durations the subclass
 * computes with elapsedSince.
 */
package app.ads.interstitial;

import android.app.Activity;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ads.base.BaseAd;
import ads.revenue.iaa.RevenueEventLogger;

public abstract class InterstitialAd extends BaseAd {

    /**
     * Null until setCallbacks is called; every event checks it, so events arriving before then
     * reach only the logger.
     */
    private InterstitialCallbacks callbacks;

    /**
     * Each method notifies the callbacks first and then logs the matching event.
     */
    protected InterstitialEvents eventListener = new InterstitialEvents() {
        @Override
        public void onAdLoaded(@NonNull String adUnitId, @Nullable String placement, long waitDuration, @Nullable String size, @Nullable String networkName, @Nullable String waterfallName, int networkResponses, long latencyMillis, @Nullable String creativeId, double revenue) {
            if (callbacks != null) {
                callbacks.onLoaded();
            }
            // Unlike the other events, this log uses the adUnitId argument rather than this
            // instance's field.
            RevenueEventLogger.logAdLoaded("interstitial", adUnitId, placement, waitDuration, size, networkName, waterfallName, networkResponses, latencyMillis, creativeId, revenue);
        }

        @Override
        public void onAdLoadFailed(@NonNull String adUnitId, String code, @Nullable String placement, long waitDuration) {
            if (callbacks != null) {
                callbacks.onLoadFailed(adUnitId, code);
            }
            RevenueEventLogger.logAdFailed("interstitial", InterstitialAd.this.adUnitId, placement, code, waitDuration);
        }

        @Override
        public void onAdDisplayed(@NonNull String adUnitId, @Nullable String placement, @Nullable String size, @Nullable String networkName, @Nullable String waterfallName, int networkResponses, long latencyMillis, @Nullable String creativeId, double revenue) {
            // Stamped before anything else, so the time on screen that the adapter computes from
            // shownTime at hide starts at display.
            shownTime = System.currentTimeMillis();
            if (callbacks != null) {
                callbacks.onDisplayed();
            }
            RevenueEventLogger.logAdImpression("interstitial", InterstitialAd.this.adUnitId, placement, size, networkName, waterfallName, networkResponses, latencyMillis, creativeId, revenue);
        }

        @Override
        public void onAdDisplayFailed(@NonNull String adUnitId, @Nullable String code, @Nullable String placement, @Nullable String size, @Nullable String networkName, @Nullable String waterfallName, int networkResponses, @Nullable String creativeId, long waitDuration) {
            if (callbacks != null) {
                callbacks.onDisplayFailed(adUnitId, code);
            }
            RevenueEventLogger.logAdShowFailed("interstitial", InterstitialAd.this.adUnitId, placement, size, networkName, waterfallName, networkResponses, creativeId, code, waitDuration);
        }

        @Override
        public void onAdClicked(@NonNull String adUnitId, @Nullable String placement, @Nullable String size, @Nullable String networkName, @Nullable String waterfallName, int networkResponses, @Nullable String creativeId, double revenue) {
            if (callbacks != null) {
                callbacks.onClicked();
            }
            RevenueEventLogger.logAdClick("interstitial", InterstitialAd.this.adUnitId, placement, size, networkName, waterfallName, networkResponses, creativeId, revenue);
        }

        @Override
        public void onAdHidden(@NonNull String adUnitId, @Nullable String placement, @Nullable String size, @Nullable String networkName, @Nullable String waterfallName, int networkResponses, long latencyMillis, @Nullable String creativeId, double revenue, long waitDuration) {
            if (callbacks != null) {
                callbacks.onHidden();
            }
            RevenueEventLogger.logAdClose("interstitial", InterstitialAd.this.adUnitId, placement, size, networkName, waterfallName, networkResponses, latencyMillis, creativeId, revenue, waitDuration);
        }
    };


    public InterstitialAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    @Override
    protected void displayAd(String placement) {
        // Subclasses call this after starting their SDK load, so load and failure durations count
        // from this moment.
        loadStartTime = System.currentTimeMillis();
        RevenueEventLogger.logAdRequest("interstitial", adUnitId, placement);
    }

    public void showAd(String placement) {
        // Kept for the later display, click, hide and display-failure events, which report this
        // field rather than a placement argument.
        this.placement = placement;
        RevenueEventLogger.logAdShowing("interstitial", adUnitId, placement);
    }

    /**
     * The only concrete type produced here is the AppLovin MAX adapter.
     */
    public static InterstitialAd create(Activity activity, String adUnitId) {
        return new MaxInterstitialAdapter(activity, adUnitId);
    }

    /**
     * Overrides must call super; code is null for a show that proceeds, or holds a reason when the
     * show is refused, as the adapter does when not ready.
     */
    @CallSuper
    protected void trackShow(@Nullable String placement, @Nullable String code) {
        RevenueEventLogger.logAdShow("interstitial", adUnitId, placement, code);
    }

    /**
     * Replaces any earlier callbacks; passing null stops callback delivery while logging
     * continues.
     */
    public void setCallbacks(InterstitialCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
