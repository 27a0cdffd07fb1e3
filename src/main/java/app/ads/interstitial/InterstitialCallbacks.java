/*
 * Interstitial-specific AdCallbacks type adding no members; it is the type
 * InterstitialAd.setCallbacks accepts.
 */
package app.ads.interstitial;

import app.ads.base.AdCallbacks;

public abstract class InterstitialCallbacks extends AdCallbacks {

}
