package ads.max.banner;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

import ads.revenue.iaa.AdRevenueReporter;

/**
 * Thin wrapper around MaxAdView. All analytics routed through BannerAd.eventListener.
 */
public class MaxBannerAd extends BannerAd {

    private MaxAdView adView;
    private boolean autoRefreshEnabled = true;
    /**
     * Volatile because SDK callbacks set it and isReady may read it on another thread.
     */
    private volatile boolean adLoaded;

    public MaxBannerAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    @Override
    protected void displayAd(String placement) {
        adLoaded = false;
        // Each load builds a new view; an earlier view is destroyed and replaced, not reused.
        if (adView != null) adView.destroy();
        adView = new MaxAdView(adUnitId, activity);

        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(MaxAd ad) {
                if (eventListener != null) eventListener.onAdExpanded();
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
                if (eventListener != null) eventListener.onAdCollapsed();
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                // MAX starts auto-refresh on its own, so it is stopped here when refresh is
                // disabled.
                if (adView != null && !autoRefreshEnabled) {
                    adView.stopAutoRefresh();
                }
                adLoaded = true;
                if (eventListener != null) {
                    MaxAdWaterfallInfo wf = ad.getWaterfall();
                    String waterfallName = (wf != null) ? wf.getName() : null;
                    // -1 for count and latency signals that no waterfall info was available.
                    int count = (wf != null) ? wf.getNetworkResponses().size() : -1;
                    long latency = (wf != null) ? wf.getLatencyMillis() : -1;
                    eventListener.onAdLoaded(adUnitId, placement,
                            elapsedSince(loadStartTime),
                            ad.getSize().toString(),
                            ad.getNetworkName(), waterfallName, count, latency,
                            ad.getCreativeId(), ad.getRevenue());
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (eventListener != null) {
                    MaxAdWaterfallInfo wf = ad.getWaterfall();
                    String waterfallName = (wf != null) ? wf.getName() : null;
                    int count = (wf != null) ? wf.getNetworkResponses().size() : -1;
                    long latency = (wf != null) ? wf.getLatencyMillis() : -1;
                    eventListener.onAdDisplayed(adUnitId, MaxBannerAd.this.placement,
                            ad.getSize().toString(),
                            ad.getNetworkName(), waterfallName, count, latency,
                            ad.getCreativeId(), ad.getRevenue());
                }
            }

            @Override
            public void onAdHidden(MaxAd ad) { }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (eventListener != null) {
                    MaxAdWaterfallInfo wf = ad.getWaterfall();
                    String waterfallName = (wf != null) ? wf.getName() : null;
                    int count = (wf != null) ? wf.getNetworkResponses().size() : -1;
                    eventListener.onAdClicked(adUnitId, MaxBannerAd.this.placement,
                            ad.getSize().toString(),
                            ad.getNetworkName(), waterfallName, count,
                            ad.getCreativeId(), ad.getRevenue());
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                // The load state is cleared so isReady stays false after a failed load.
                adLoaded = false;
                if (eventListener != null) {
                    eventListener.onAdLoadFailed(adUnitId, error.getMessage(),
                            placement, elapsedSince(loadStartTime));
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) { /* no-op */ }
        });

        adView.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                AdRevenueReporter.reportAdRevenue(ad);
            }
        });

        MaxAdFormat adFormat = MaxAdFormat.BANNER;
        // The height comes from the adaptive banner size for this activity, or the standard size
        // when adaptive banners are off, and is converted from dp to pixels; the width fills the
        // parent.
        int heightDp = (adaptiveBanner ? adFormat.getAdaptiveSize(activity) : adFormat.getSize()).getHeight();
        int heightPx = AppLovinSdkUtils.dpToPx(activity, heightDp);
        adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx));
        adView.setExtraParameter("adaptive_banner", String.valueOf(adaptiveBanner));

        // The placement is set only if it is non-empty; otherwise the SDK default is kept.
        if (!TextUtils.isEmpty(placement)) {
            adView.setPlacement(placement);
        }

        adView.loadAd();
        // Called after loadAd, so loadStartTime is set after the request is made; elapsed times
        // measured from it exclude request setup.
        super.displayAd(placement);
    }

    @Override
    public boolean isReady() {
        return adLoaded;
    }

    @Override
    public void attachToContainer(ViewGroup adContainer, String placement) {
        // The view is null until displayAd has run.
        if (adView == null || adContainer == null) {
            trackShow(placement, "AdView is null or AdContainer is null");
            return;
        }
        // Logs the show request (Ad_Show) with no limitation on every valid attach attempt.
        trackShow(placement, null);
        // A view that is already in this container is only made visible again, and attach is not
        // logged a second time. One in another container moves to this one.
        if (adView.getParent() == adContainer) {
            // already attached: just (re)start if hidden
            if (adView.getVisibility() == View.GONE) {
                adView.setVisibility(View.VISIBLE);
                if (autoRefreshEnabled) adView.startAutoRefresh();
            }
            return;
        }
        if (adView.getParent() != null) ((ViewGroup) adView.getParent()).removeView(adView);
        // The container is cleared so the banner is its only child.
        adContainer.removeAllViews();
        adContainer.addView(adView);
        adView.setVisibility(View.VISIBLE);
        if (autoRefreshEnabled) adView.startAutoRefresh();

        super.attachToContainer(adContainer, placement);
    }

    @Override
    public void hide() {
        // Hiding keeps the view attached, so a later attachToContainer can show it again without
        // re-adding it.
        if (adView != null && adView.getParent() != null) {
            adView.setVisibility(View.GONE);
            adView.stopAutoRefresh();
        }
    }
}
