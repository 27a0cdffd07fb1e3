package ads.max.banner;

import ads.max.sdk.bridge.core.AdListener;

/**
 * Adds expand and collapse notifications to the base ad listener.
 */
public interface BannerVisibilityCallback extends AdListener {

    /**
     * Called when an ad is expanded.
     */
    void onAdExpanded();

    /**
     * Called when an ad is collapsed.
     */
    void onAdCollapsed();
}
