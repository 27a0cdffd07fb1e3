/*
 * Stand-in for AppLovin MAX's MaxRewardedAdListener (ad service, not rebuilt): rewarded events on
 * top of MaxAdListener.
 */
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(MaxAd ad, MaxReward reward);

    void onRewardedVideoStarted(MaxAd ad);

    void onRewardedVideoCompleted(MaxAd ad);
}
