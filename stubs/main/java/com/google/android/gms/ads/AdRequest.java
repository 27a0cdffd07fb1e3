/*
 * Stand-in for AdMob's AdRequest (ad service, not rebuilt): an empty request built by its Builder.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }

    private AdRequest() {
    }
}
