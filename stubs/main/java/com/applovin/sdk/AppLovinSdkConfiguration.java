/*
 * Stand-in for AppLovin's AppLovinSdkConfiguration (ad service, not rebuilt): the consent dialog
 * state comes from the system property applovin.consent (APPLIES, DOES_NOT_APPLY or UNKNOWN,
 * default DOES_NOT_APPLY), the country from the device locale.
 */
package com.applovin.sdk;

import java.util.Locale;

public class AppLovinSdkConfiguration {

    public enum ConsentDialogState {
        UNKNOWN,
        APPLIES,
        DOES_NOT_APPLY
    }

    AppLovinSdkConfiguration() {
    }

    public ConsentDialogState getConsentDialogState() {
        String value = System.getProperty("applovin.consent", "DOES_NOT_APPLY");
        try {
            return ConsentDialogState.valueOf(value.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return ConsentDialogState.UNKNOWN;
        }
    }

    /**
     * From the device locale, unlike MAX, which detects the user's country.
     */
    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }
}
