package app.ads.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * In the shown adapter, index is the waterfall's network response count and latencyMillis the
 * waterfall latency, both -1 without a waterfall; ltv carries ad revenue; durations are
 * milliseconds.
 */
public interface AdEventListener {

    void onAdLoaded(@NonNull String adUnitId, @Nullable String placement, long waitDuration, @Nullable String adType, @Nullable String network, @Nullable String adUnitIdentifier, int index, long latencyMillis, @Nullable String creativeId, double ltv);

    void onAdLoadFailed(@NonNull String adUnitId, String code, @Nullable String placement, long waitDuration);

    void onAdDisplayed(@NonNull String adUnitId, @Nullable String placement, @Nullable String adType, @Nullable String network, @Nullable String adUnitIdentifier, int index, long latencyMillis, @Nullable String creativeId, double ltv);

    void onAdHidden(@NonNull String adUnitId, @Nullable String placement, @Nullable String adType, @Nullable String network, @Nullable String adUnitIdentifier, int index, long latencyMillis, @Nullable String creativeId, double ltv, long waitDuration);

    void onAdClicked(@NonNull String adUnitId, @Nullable String placement, @Nullable String adType, @Nullable String network, @Nullable String adUnitIdentifier, int index, @Nullable String creativeId, double ltv);

    void onAdDisplayFailed(@NonNull String adUnitId, @Nullable String code, @Nullable String placement, @Nullable String adFormat, @Nullable String network, @Nullable String adUnitIdentifier, int index, @Nullable String creativeId, long waitDuration);
}
