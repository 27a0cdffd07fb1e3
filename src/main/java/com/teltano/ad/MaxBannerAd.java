/*
 * Manages a single banner. load creates the banner and a LinearLayout container pinned to the
 * bottom of the activity's root FrameLayout. The container's height comes from the adaptive banner
 * size and its bottom margin from the "bottom" config value in dp. A show or hide requested before
 * the banner exists is recorded in visible and applied at the end of load. destroy removes
 * everything so a later load starts fresh, and load and display counts feed getStats.
 */
package com.teltano.ad;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.applovin.mediation.MaxAdFormat;
import com.teltano.stats.Stats;
import com.teltano.sugar.DeviceUtils;
import com.teltano.sugar.SugarActivity;

import ads.max.banner.BannerAd;
import ads.max.banner.BannerVisibilityAdapter;

public class MaxBannerAd extends BannerVisibilityAdapter {

    private final MaxAdProvider provider;
    private final String adUnitId;

    private BannerAd banner;
    /**
     * True only while a show was requested before the banner existed. Once the banner is attached,
     * show resets it to false.
     */
    private boolean visible = false;
    /**
     * The counters survive destroy, so getStats reports totals across every banner created.
     */
    private int loadCount = 0;
    private int displayCount = 0;

    private LinearLayout bannerContainer;

    MaxBannerAd(MaxAdProvider provider, String adUnitId) {
        this.provider = provider;
        this.adUnitId = adUnitId;
    }

    private SugarActivity getActivity() {
        return provider.getActivity();
    }

    private int getBottomMargin() {
        // The value is in dp. A missing key gives 0, so the banner sits flush with the bottom.
        int dp = provider.getConfig().getInt("bottom");
        return (int) DeviceUtils.dpToPx(getActivity(), dp);
    }

    private int getAdaptiveHeight() {
        SugarActivity activity = getActivity();
        // The SDK gives the adaptive height in dp, and it is converted to pixels here for the
        // layout params.
        int height = MaxAdFormat.BANNER.getAdaptiveSize(activity).getHeight();
        log("adaptive banner height:" + height);
        return (int) DeviceUtils.dpToPx(activity, height);
    }


    private void refresh() {
    }

    /**
     * Return load and display counts.
     */
    public String getStats() {
        return "Banner Loaded:" + String.valueOf(this.loadCount) +
                "\nBanner Display:" + String.valueOf(this.displayCount) +
                "\n";
    }

    /**
     * Return height for game layout.
     */
    public int getTotalHeight() {
        // This is the same height plus margin that load gives the container, so the game can
        // reserve exactly that space.
        return getAdaptiveHeight() + getBottomMargin();
    }

    /**
     * Hide banner.
     */
    public void hide() {
        log("hide");
        if (banner != null) {
            banner.hide();
        }

        visible = false;
    }

    /**
     * Remove the banner: its view, its container and the banner object, so a later load builds a
     * new one.
     */
    void destroy() {
        log("destroy");
        hide();
        if (bannerContainer != null) {
            ((ViewGroup) bannerContainer.getParent()).removeView(bannerContainer);
            bannerContainer.removeAllViews();
        }
        bannerContainer = null;
        // Clearing the banner is what lets the next load pass its "already started" check.
        banner = null;
    }

    private static void log(String log) {
    }


    private void checkApsAppId() {
        String appId = provider.getConfig().getString("aps_appid");
        if (!TextUtils.isEmpty(appId)) {
        }
    }

    /**
     * Show banner, or remember to show it once the banner is created.
     */
    public void show() {
        log("show");
        if (banner != null) {
            // The banner is attached to the container under a fixed placement name, and the
            // pending flag is cleared because the show has now been applied.
            banner.attachToContainer(bannerContainer, "banner_placement");
            visible = false;
        } else {
            visible = true;
        }
    }

    /**
     * Start loading banner ad.
     */
    void load() {
        log("startLoading");

        // Only one banner is created per instance until destroy clears it.
        if (banner != null) {
            log("already started");
            return;
        }

        if (TextUtils.isEmpty(adUnitId)) {
            log("missing unit id");
            return;
        }

        SugarActivity activity = getActivity();

        // root layout
        FrameLayout root = activity.getFrameLayout();
        // These early returns happen before a banner is created, so a later load can try again.
        if (root == null) {
            log("can not find root view");
            return;
        }

        // check aps init
        checkApsAppId();

        banner = BannerAd.create(activity, adUnitId);
        banner.setCallbacks(this);
        banner.setAdaptiveBanner(true);

        // create a container to hold banner
        int bannerHeight = getAdaptiveHeight();
        // The container's height matches getAdaptiveHeight, and it is anchored bottom-centre above
        // the configured margin.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannerHeight);
        params.gravity = Gravity.CENTER | Gravity.BOTTOM;
        params.bottomMargin = getBottomMargin();
        LinearLayout container = new LinearLayout(activity);
        this.bannerContainer = container;
        // The container is added to the root before the ad loads, so show has somewhere to attach
        // the banner.
        root.addView(container, params);
        banner.loadAd();

        refresh();

        // sync visibility
        if (visible) {
            show();
        } else {
            hide();
        }
    }

    /*
     * Track ad loading error
     */
    @Override
    public void onLoadFailed(String unit, String error) {
        // Load failures are only tracked here; no retry is scheduled.
        trackError("Ad_Banner_load_fail", error);
        refresh();
    }

    /*
     * Track ad loading error
     */
    private void trackError(String eventName, String error) {
        Bundle bundle = new Bundle();
        // A null error is recorded as "unknown" so the event always carries the field.
        bundle.putString("error", error != null ? error : "unknown");
        Stats.onEvent(eventName, bundle);
    }

    @Override
    public void onClicked() {
    }

    @Override
    public void onHidden() {
        super.onHidden();
    }


    @Override
    public void onDisplayed() {
        log("onAdDisplayed");
        displayCount++;
    }

    @Override
    public void onDisplayFailed(String adUnitId, String error) {
    }

    @Override
    public void onLoaded() {
        log("onAdLoaded");
        loadCount++;
        refresh();
    }

    @Override
    public void onExpanded() {
    }

    @Override
    public void onCollapsed() {
    }
}
