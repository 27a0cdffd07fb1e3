/*
 * Stand-in for AppLovin MAX's internal ad object (ad service, not rebuilt): the MaxAd handed to
 * listeners. A fill takes its network from the system property applovin.network (default
 * "AppLovin") and its revenue in USD from applovin.revenue (default "0.0025"); applovin.nofill =
 * "true" makes every load fail with code 204 "No Fill".
 */
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.sdk.AppLovinSdkUtils;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

final class LoadedAd implements MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final AppLovinSdkUtils.Size size;
    private final String networkName;
    private final String creativeId;
    private final double revenue;
    private final MaxAdWaterfallInfo waterfall;
    private volatile String placement;

    private LoadedAd(String adUnitId, MaxAdFormat format, AppLovinSdkUtils.Size size,
                     String networkName, String creativeId, double revenue,
                     MaxAdWaterfallInfo waterfall, String placement) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.size = size;
        this.networkName = networkName;
        this.creativeId = creativeId;
        this.revenue = revenue;
        this.waterfall = waterfall;
        this.placement = placement;
    }

    /**
     * Returns the error of a load that gets no fill, or null when the load is filled.
     */
    static MaxError loadError() {
        if ("true".equals(System.getProperty("applovin.nofill"))) {
            return new MaxError(204, "No Fill");
        }
        return null;
    }

    static LoadedAd fill(String adUnitId, MaxAdFormat format, AppLovinSdkUtils.Size size,
                         String placement, long latencyMillis) {
        String network = System.getProperty("applovin.network", "AppLovin");
        double revenue = Double.parseDouble(System.getProperty("applovin.revenue", "0.0025"));
        return new LoadedAd(adUnitId, format, size, network, UUID.randomUUID().toString(), revenue,
                new Waterfall(latencyMillis), placement);
    }

    /**
     * An ad with no fill behind it, for errors that need an ad to report.
     */
    static LoadedAd unfilled(String adUnitId, MaxAdFormat format, AppLovinSdkUtils.Size size,
                             String placement) {
        return new LoadedAd(adUnitId, format, size, null, null, 0, null, placement);
    }

    void setPlacement(String placement) {
        this.placement = placement;
    }

    @Override
    public MaxAdFormat getFormat() {
        return format;
    }

    @Override
    public AppLovinSdkUtils.Size getSize() {
        return size;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public String getNetworkName() {
        return networkName;
    }

    /**
     * Gives the ad unit id here; MAX gives the mediated network's own placement id.
     */
    @Override
    public String getNetworkPlacement() {
        return networkName != null ? adUnitId : null;
    }

    @Override
    public String getCreativeId() {
        return creativeId;
    }

    @Override
    public String getPlacement() {
        return placement;
    }

    @Override
    public double getRevenue() {
        return revenue;
    }

    @Override
    public MaxAdWaterfallInfo getWaterfall() {
        return waterfall;
    }

    /**
     * A waterfall of one network that answered with the fill.
     */
    private static final class Waterfall implements MaxAdWaterfallInfo {
        private final long latencyMillis;
        private final List<MaxNetworkResponseInfo> responses;

        Waterfall(long latencyMillis) {
            this.latencyMillis = latencyMillis;
            this.responses = Collections.singletonList(() -> latencyMillis);
        }

        @Override
        public String getName() {
            return "Default Waterfall";
        }

        @Override
        public List<MaxNetworkResponseInfo> getNetworkResponses() {
            return responses;
        }

        @Override
        public long getLatencyMillis() {
            return latencyMillis;
        }
    }
}
