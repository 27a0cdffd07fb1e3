package ads.max.banner;

import ads.max.sdk.bridge.core.AdEventHandler;

/**
 * Forwarding target for banner events, including expand and collapse.
 */
public abstract class BannerVisibilityAdapter extends AdEventHandler {

    public BannerVisibilityAdapter() {
    }

    /**
     * Notifies that the ad was expanded.
     */
    public abstract void onExpanded();

    /**
     * Notifies that the ad was collapsed.
     */
    public abstract void onCollapsed();
}
