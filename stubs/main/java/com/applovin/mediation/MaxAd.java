/*
 * Stand-in for AppLovin MAX's MaxAd (ad service, not rebuilt): what a fill tells the caller.
 */
package com.applovin.mediation;

import com.applovin.sdk.AppLovinSdkUtils;

public interface MaxAd {
    MaxAdFormat getFormat();

    AppLovinSdkUtils.Size getSize();

    String getAdUnitId();

    String getNetworkName();

    String getNetworkPlacement();

    String getCreativeId();

    String getPlacement();

    double getRevenue();

    MaxAdWaterfallInfo getWaterfall();
}
