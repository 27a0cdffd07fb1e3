/*
 * Stand-in for AppLovin MAX's MaxAdFormat (ad service, not rebuilt): the banner, interstitial and
 * rewarded formats. The adaptive banner size is the screen width in dp by a height that grows with
 * it (width * 50 / 320, kept between 50 and 90); full screen formats take the whole screen. The
 * standard banner size is 320 x 50.
 */
package com.applovin.mediation;

import android.content.Context;
import android.util.DisplayMetrics;

import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER");
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("INTER");
    public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED");

    private final String displayName;

    private MaxAdFormat(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public AppLovinSdkUtils.Size getSize() {
        return this == BANNER ? new AppLovinSdkUtils.Size(320, 50) : null;
    }

    public AppLovinSdkUtils.Size getAdaptiveSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int widthDp = Math.round(metrics.widthPixels / metrics.density);
        if (this != BANNER) {
            return new AppLovinSdkUtils.Size(widthDp, Math.round(metrics.heightPixels / metrics.density));
        }
        int heightDp = Math.max(50, Math.min(90, Math.round(widthDp * 50 / 320f)));
        return new AppLovinSdkUtils.Size(widthDp, heightDp);
    }
}
