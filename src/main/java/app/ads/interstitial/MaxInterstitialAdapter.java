/*
 * Binds InterstitialAd to the AppLovin MAX interstitial SDK. displayAd builds a fresh SDK ad and
 * wires a listener that turns each SDK callback into a call on the inherited eventListener, adding
 * waterfall metadata and durations. It then hands revenue to AdRevenueReporter and starts loading;
 * showAd plays the ad only once isReady confirms it has loaded. Placement comes from two places:
 * load results report the argument given to displayAd, while display, click, hide and
 * display-failure events report the field set by showAd.
 */
package app.ads.interstitial;

import android.app.Activity;

import ads.revenue.iaa.AdRevenueReporter;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

public class MaxInterstitialAdapter extends InterstitialAd {

    /**
     * This instance's SDK ad: each displayAd destroys and replaces it, and isReady or showAd act on
     * the newest one.
     */
    private MaxInterstitialAd interstitialAd;

    /**
     * Reset to zero on every successful load.
     */
    private int retryCount;

    public MaxInterstitialAdapter(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    @Override
    public boolean isReady() {
        // False before the first displayAd; after that, it reflects the SDK's own readiness for
        // the newest ad.
        return interstitialAd != null && interstitialAd.isReady();
    }

    @Override
    protected void displayAd(String placement) {
        // The old SDK ad is destroyed first, so each adapter keeps only one live instance with a
        // listener.
        if (interstitialAd != null) interstitialAd.destroy();
        interstitialAd = new MaxInterstitialAd(adUnitId, activity);
        // The anonymous listener captures this call's placement, which is null when the call came
        // from loadAd.
        MaxAdListener listener = new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                retryCount = 0;
                if (eventListener != null) {
                    // Without a waterfall the name is null, and the network response count and the
                    // latency are -1.
                    MaxAdWaterfallInfo waterfall = ad.getWaterfall();
                    String waterfallName = waterfall != null ? waterfall.getName() : null;
                    int networkResponseCount = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
                    long latencyMillis = waterfall != null ? waterfall.getLatencyMillis() : -1;
                    // Size is always null for interstitials, and the wait is the time elapsed
                    // since loadStartTime.
                    eventListener.onAdLoaded(adUnitId, placement, elapsedSince(loadStartTime), null, ad.getNetworkName(), waterfallName, networkResponseCount, latencyMillis, ad.getCreativeId(), ad.getRevenue());
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (eventListener != null) {
                    MaxAdWaterfallInfo waterfall = ad.getWaterfall();
                    String waterfallName = waterfall != null ? waterfall.getName() : null;
                    int networkResponseCount = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
                    long latencyMillis = waterfall != null ? waterfall.getLatencyMillis() : -1;
                    eventListener.onAdDisplayed(adUnitId, MaxInterstitialAdapter.this.placement, null, ad.getNetworkName(), waterfallName, networkResponseCount, latencyMillis, ad.getCreativeId(), ad.getRevenue());
                }
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                if (eventListener != null) {
                    MaxAdWaterfallInfo waterfall = ad.getWaterfall();
                    String waterfallName = waterfall != null ? waterfall.getName() : null;
                    int networkResponseCount = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
                    long latencyMillis = waterfall != null ? waterfall.getLatencyMillis() : -1;
                    // The last argument is time on screen: shownTime is set by InterstitialAd's
                    // onAdDisplayed, so a display at 1000 and a hide at 6000 report 5000 ms.
                    eventListener.onAdHidden(adUnitId, MaxInterstitialAdapter.this.placement, null, ad.getNetworkName(), waterfallName, networkResponseCount, latencyMillis, ad.getCreativeId(), ad.getRevenue(), elapsedSince(shownTime));
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                if (eventListener != null) {
                    MaxAdWaterfallInfo waterfall = ad.getWaterfall();
                    String waterfallName = waterfall != null ? waterfall.getName() : null;
                    int networkResponseCount = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
                    // Uses the SDK ad's own unit id, and the elapsed time counts from the load
                    // start rather than from the show request.
                    eventListener.onAdDisplayFailed(ad.getAdUnitId(), error.getMessage(), MaxInterstitialAdapter.this.placement, null, ad.getNetworkName(), waterfallName, networkResponseCount, ad.getCreativeId(), elapsedSince(loadStartTime));
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (eventListener != null) {
                    MaxAdWaterfallInfo waterfall = ad.getWaterfall();
                    String waterfallName = waterfall != null ? waterfall.getName() : null;
                    int networkResponseCount = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
                    eventListener.onAdClicked(adUnitId, MaxInterstitialAdapter.this.placement, null, ad.getNetworkName(), waterfallName, networkResponseCount, ad.getCreativeId(), ad.getRevenue());
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                if (eventListener != null) {
                    // This adUnitId is the SDK callback's parameter, which shadows the field.
                    eventListener.onAdLoadFailed(adUnitId, error.getMessage(), placement, elapsedSince(loadStartTime));
                }
            }
        };

        interstitialAd.setListener(listener);
        // Revenue goes to AdRevenueReporter, apart from the eventListener path.
        interstitialAd.setRevenueListener(AdRevenueReporter::reportAdRevenue);
        interstitialAd.loadAd();
        // Called after loadAd, so the base class stamps loadStartTime and logs the request for
        // this new ad.
        super.displayAd(placement);
    }

    @Override
    public void showAd(String placement) {
        // A refused show is logged with a reason and returns before super.showAd, so the placement
        // field keeps its previous value and no showing event is logged.
        if (!isReady()) {
            trackShow(placement, "sdk-Ad Not Ready");
            return;
        }
        // On success the show log comes first, then the SDK show, and then super stores the
        // placement and logs the showing event.
        trackShow(placement, null);
        interstitialAd.showAd(placement);
        super.showAd(placement);
    }
}
