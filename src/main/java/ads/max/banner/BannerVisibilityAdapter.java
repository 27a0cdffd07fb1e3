package ads.max.banner;

import app.ads.base.AdCallbacks;

/**
 * Forwarding target for banner events, including expand and collapse.
 */
public abstract class BannerVisibilityAdapter extends AdCallbacks {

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
