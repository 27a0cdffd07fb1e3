/*
 * Callback contract carrying the metadata of each ad lifecycle event, from load through close, so
 * that one implementation can both notify the app and log analytics for every step.
 */
package app.ads.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * In the shown adapter, networkResponses is the waterfall's network response count and
 * latencyMillis the waterfall latency, both -1 without a waterfall; durations are milliseconds.
 */
public interface AdEventListener {

    void onAdLoaded(@NonNull String adUnitId, @Nullable String placement, long waitDuration, @Nullable String size, @Nullable String networkName, @Nullable String waterfallName, int networkResponses, long latencyMillis, @Nullable String creativeId, double revenue);

    /**
     * Load failures carry no network, creative or revenue fields, only the error code, placement
     * and elapsed time.
     */
    void onAdLoadFailed(@NonNull String adUnitId, String code, @Nullable String placement, long waitDuration);

    void onAdDisplayed(@NonNull String adUnitId, @Nullable String placement, @Nullable String size, @Nullable String networkName, @Nullable String waterfallName, int networkResponses, long latencyMillis, @Nullable String creativeId, double revenue);

    /**
     * Here waitDuration is, in the adapter, the time since the ad was displayed, that is, how long
     * it stayed on screen.
     */
    void onAdHidden(@NonNull String adUnitId, @Nullable String placement, @Nullable String size, @Nullable String networkName, @Nullable String waterfallName, int networkResponses, long latencyMillis, @Nullable String creativeId, double revenue, long waitDuration);

    /**
     * Clicks carry neither a latency nor an elapsed time.
     */
    void onAdClicked(@NonNull String adUnitId, @Nullable String placement, @Nullable String size, @Nullable String networkName, @Nullable String waterfallName, int networkResponses, @Nullable String creativeId, double revenue);

    /**
     * Display failures carry no latency or revenue, and the adapter passes the time since the load
     * began as waitDuration.
     */
    void onAdDisplayFailed(@NonNull String adUnitId, @Nullable String code, @Nullable String placement, @Nullable String size, @Nullable String networkName, @Nullable String waterfallName, int networkResponses, @Nullable String creativeId, long waitDuration);
}
