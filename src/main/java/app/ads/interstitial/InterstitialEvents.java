/*
 * Abstract AdEventListener for interstitials that adds nothing; InterstitialAd's eventListener
 * field holds an anonymous implementation.
 */
package app.ads.interstitial;

import app.ads.base.AdEventListener;

public abstract class InterstitialEvents implements AdEventListener {
    
}
