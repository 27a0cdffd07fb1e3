/*
 * Stand-in for the game's C++ side of com.teltano.ad.AdProvider's native methods (Robolectric
 * shadow, listed in robolectric.properties): answers from Game's settings, keeps the calls.
 */
package game.host;

import com.teltano.ad.AdProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AdProvider.class)
public class ShadowAdProvider {
    @Implementation
    protected static int getGdprConsentStatus() {
        return Integer.parseInt(Game.get("gdpr"));
    }

    @Implementation
    protected static void showConsentDialog() {
        Game.call("showConsentDialog");
    }

    @Implementation
    protected static boolean isRewardAd(int placement) {
        return Game.list("rewarded_placements").contains(String.valueOf(placement));
    }

    @Implementation
    protected static void onRewardAdCompleted() {
        Game.call("onRewardAdCompleted");
    }

    @Implementation
    protected static void onRewardAdClosed() {
        Game.call("onRewardAdClosed");
    }

    @Implementation
    protected static void onRewardAdFailed() {
        Game.call("onRewardAdFailed");
    }

    @Implementation
    protected static void onRewardAdStarted() {
        Game.call("onRewardAdStarted");
    }

    @Implementation
    protected static void onRewardAdShowing() {
        Game.call("onRewardAdShowing");
    }

    @Implementation
    protected static void onInterstitialShowing() {
        Game.call("onInterstitialShowing");
    }
}
