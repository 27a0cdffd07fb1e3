/*
 * Stand-in for AppLovin MAX's MaxAdWaterfallInfo (ad service, not rebuilt): the waterfall that
 * produced a fill.
 */
package com.applovin.mediation;

import java.util.List;

public interface MaxAdWaterfallInfo {
    String getName();

    List<MaxNetworkResponseInfo> getNetworkResponses();

    long getLatencyMillis();
}
