/*
 * Stand-in for AppLovin MAX's MaxNetworkResponseInfo (ad service, not rebuilt): one network's
 * answer in a waterfall.
 */
package com.applovin.mediation;

public interface MaxNetworkResponseInfo {
    long getLatencyMillis();
}
