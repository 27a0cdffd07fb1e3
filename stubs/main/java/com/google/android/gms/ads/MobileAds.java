/*
 * Stand-in for AdMob's MobileAds (ad service, not rebuilt): records that mediation adapter
 * initialization was turned off and that the SDK was initialized.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static volatile boolean mediationAdapterInitializationDisabled;
    private static volatile boolean initialized;

    private MobileAds() {
    }

    public static void disableMediationAdapterInitialization(Context context) {
        mediationAdapterInitializationDisabled = true;
    }

    /**
     * Only records the call, unlike AdMob.
     */
    public static void initialize(Context context) {
        initialized = true;
    }
}
