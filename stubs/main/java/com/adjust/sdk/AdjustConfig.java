/*
 * Stand-in for the Adjust attribution SDK's config (the SDK sends to Adjust's servers, so it is
 * replaced). Nothing is sent, so the app token and environment are not used.
 */
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    public AdjustConfig(Context context, String appToken, String environment) {
    }
}
