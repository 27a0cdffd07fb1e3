package ads.max.banner;

import app.ads.base.AdEventListener;

/**
 * Adds expand and collapse notifications to the base ad listener.
 */
public interface BannerVisibilityCallback extends AdEventListener {

    /**
     * Called when an ad is expanded.
     */
    void onAdExpanded();

    /**
     * Called when an ad is collapsed.
     */
    void onAdCollapsed();
}
