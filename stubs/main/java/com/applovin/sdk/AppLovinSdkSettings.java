/*
 * Stand-in for AppLovin's AppLovinSdkSettings (ad service, not rebuilt): keeps the muted flag.
 */
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private boolean muted;

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isMuted() {
        return muted;
    }
}
