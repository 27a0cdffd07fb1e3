package com.teltano.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.teltano.GameTest;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

import ads.max.banner.BannerAd;
import app.ads.interstitial.InterstitialAd;
import game.host.Game;

/** The ad jobs (2 to 5) driven through the game's calls, on a 3x screen so dp and px differ. */
@Config(qualifiers = "xxhdpi")
public class AdsTest extends GameTest {
    /**
     * The callback order of a rewarded show that completes.
     */
    private static final List<String> REWARD_SHOWN =
            List.of("onRewardAdStarted", "onRewardAdShowing", "onRewardAdCompleted");

    private static int requests(String format) {
        // Matches the AdFormat field in the JSON text of each Ad_Request call.
        return (int) calls("reportSNEventWithParams Ad_Request ").stream()
                .filter(call -> call.contains("\"AdFormat\":\"" + format + "\"")).count();
    }

    private LinearLayout bannerContainer() {
        FrameLayout root = activity.getFrameLayout();
        // Returns the first LinearLayout child, or null when no banner container is attached.
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof LinearLayout) {
                return (LinearLayout) root.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void startInitializesTheSdkAndLoadsEveryAdWhenGdprDoesNotApply() throws Exception {
        // Uses launch rather than start, so the requests made during start are still counted.
        launch();
        assertEquals(List.of(1, 1, 1), List.of(requests("banner"), requests("interstitial"), requests("rewarded")));
        assertEquals(true, game("isAdReady", "1"));
        assertEquals(true, game("isAdReady", "3"));
        assertNotNull(field(provider(), "appOpenAd"));
        assertTrue(calls("showConsentDialog").isEmpty());
    }

    @Test
    public void bannerShowsAtTheBottomHidesAndIsRebuiltAfterDestroy() throws Exception {
        start();
        assertEquals(180, game("getBannerHeight")); // (50 dp adaptive + 10 dp) at 3x
        game("grantGdprConsent");
        LinearLayout container = bannerContainer();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        assertEquals(Gravity.BOTTOM, params.gravity & Gravity.VERTICAL_GRAVITY_MASK);
        // 150 px is 50 dp at 3x, and the 30 px bottom margin is 10 dp; together they make the 180
        // px reported above.
        assertEquals(150, params.height);
        assertEquals(30, params.bottomMargin);
        View banner = container.getChildAt(0);
        assertTrue(banner instanceof MaxAdView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Banner Loaded:1\nBanner Display:1\n", game("getAdDebugInfo"));

        game("hideBannerAd");
        assertEquals(View.GONE, banner.getVisibility());

        // After the hide, showBannerAd leaves no container attached; only loadBanner followed by
        // grantGdprConsent attaches a new container with a new view, and both debug counts rise to
        // 2.
        game("showBannerAd");
        assertNull(bannerContainer());
        provider().loadBanner();
        game("grantGdprConsent");
        assertNotSame(container, bannerContainer());
        View rebuilt = bannerContainer().getChildAt(0);
        assertNotSame(banner, rebuilt);
        assertEquals(View.VISIBLE, rebuilt.getVisibility());
        assertEquals("Banner Loaded:2\nBanner Display:2\n", game("getAdDebugInfo"));
    }

    @Test
    public void interstitialShowsWhenReadyAndLoadsWhenNot() throws Exception {
        start();
        game("showAd", "3", "level_start");
        assertEquals(List.of("onInterstitialShowing"), calls("onInterstitialShowing"));
        // hideNativeAd also shows an interstitial, giving a second onInterstitialShowing.
        game("hideNativeAd");
        assertEquals(2, calls("onInterstitialShowing").size());

        int loads = requests("interstitial");
        // Revoking consent makes exactly one more interstitial request.
        game("revokeGdprConsent");
        assertEquals(loads + 1, requests("interstitial"));

        System.setProperty("applovin.nofill", "true");
        game("showAd", "3", "level_start"); // shows the loaded one; its reload finds no fill
        loads = requests("interstitial");
        game("showAd", "3", "level_start");
        // With no fill, the last show displays nothing, so the showing count stays at 3, and it
        // asks for one load instead.
        assertEquals(3, calls("onInterstitialShowing").size());
        assertEquals(loads + 1, requests("interstitial"));
    }

    @Test
    public void rewardedShowsReportsEachStepAndClosesHalfASecondLater() throws Exception {
        System.setProperty("applovin.nofill", "true");
        start();
        // When nothing filled at start, the banner is off and the rewarded ad is not ready; once
        // fill returns, showAdDebugUI brings both back.
        assertEquals(false, game("isBannerEnabled"));
        assertEquals(false, game("isAdReady", "1"));
        System.clearProperty("applovin.nofill");
        game("showAdDebugUI");
        assertEquals(true, game("isBannerEnabled"));
        assertEquals(true, game("isAdReady", "2"));

        game("showAd", "1", "level_end");
        assertEquals(REWARD_SHOWN, calls("onRewardAd"));
        // The close comes 500 ms after the show: nothing by 400 ms, and onRewardAdClosed by 500
        // ms.
        pass(400);
        assertTrue(calls("onRewardAdClosed").isEmpty());
        pass(100);
        assertCalled("onRewardAdClosed");

        Game.calls.clear();
        // showNativeAd runs the same rewarded show sequence.
        game("showNativeAd");
        assertEquals(REWARD_SHOWN, calls("onRewardAd"));
    }

    private void launchUnderGdpr(String setting) throws Exception {
        stopGame();
        resetGame();
        System.setProperty("applovin.consent", "APPLIES");
        Game.settings.setProperty("gdpr", setting);
        launch();
    }

    @Test
    public void gdprSettingDecidesConsentAndWhenAdsLoad() throws Exception {
        // With gdpr 0, the dialog is shown and no ad is requested until consent is accepted; 1
        // grants consent without a dialog, and -1 loads ads without consent.
        launchUnderGdpr("0");
        assertCalled("showConsentDialog");
        assertEquals(0, calls("reportSNEventWithParams Ad_Request ").size());
        provider().acceptConsent();
        settle();
        assertTrue(AppLovinPrivacySettings.hasUserConsent(activity));
        assertEquals(List.of(1, 1, 1), List.of(requests("banner"), requests("interstitial"), requests("rewarded")));
        provider().rejectConsent();
        assertFalse(AppLovinPrivacySettings.hasUserConsent(activity));

        launchUnderGdpr("1");
        assertTrue(AppLovinPrivacySettings.hasUserConsent(activity));
        assertEquals(true, game("isAdReady", "1"));
        assertTrue(calls("showConsentDialog").isEmpty());

        launchUnderGdpr("-1");
        assertFalse(AppLovinPrivacySettings.hasUserConsent(activity));
        assertEquals(true, game("isAdReady", "1"));
    }

    @Test
    public void adsOffLoadsOnlyTheRewardedAd() throws Exception {
        Game.settings.setProperty("ads_enabled", "false");
        launch();
        // Only the rewarded format is requested, and neither a banner container nor an open ad is
        // created.
        assertEquals(List.of(0, 0, 1), List.of(requests("banner"), requests("interstitial"), requests("rewarded")));
        assertNull(bannerContainer());
        assertNull(field(provider(), "appOpenAd"));
    }

    @Test
    public void rewardedRequestWaitsForTheLoadOrFailsOnceAfterEightSeconds() throws Exception {
        System.setProperty("applovin.nofill", "true");
        start();
        game("showAd", "1", "level_end");
        // No failure by 7.9 s; by 18 s exactly one onRewardAdFailed has come, with no other
        // rewarded callback.
        pass(7900);
        assertTrue(calls("onRewardAdFailed").isEmpty());
        pass(10100);
        assertEquals(List.of("onRewardAdFailed"), calls("onRewardAd"));

        // the SDK fails to display while a request waits: one failure, not a second at 8 s
        Game.calls.clear();
        game("showAd", "1", "level_end");
        MaxRewardedAd.getInstance("rewarded-unit", activity).showAd("level_end");
        settle();
        assertEquals(List.of("onRewardAdFailed"), calls("onRewardAd"));
        pass(8000);
        assertEquals(List.of("onRewardAdFailed"), calls("onRewardAd"));

        Game.calls.clear();
        game("showAd", "1", "level_end");
        assertTrue(calls("onRewardAd").isEmpty());
        System.clearProperty("applovin.nofill");
        // With fill back, the ad loaded for the waiting request is shown in full.
        game("showAdDebugUI");
        assertEquals(REWARD_SHOWN, calls("onRewardAd"));

        // a second request waits its own 8 s, not what is left of the first one's
        pass(4000);
        System.setProperty("applovin.nofill", "true");
        game("showAd", "1", "level_end"); // shows the reloaded ad; its reload finds no fill
        // The second request starts about 4 s after the first: no failure by 4 s after it, and
        // exactly one by 8 s.
        game("showAd", "1", "level_end");
        pass(4000);
        assertTrue(calls("onRewardAdFailed").isEmpty());
        pass(4000);
        assertEquals(List.of("onRewardAdFailed"), calls("onRewardAdFailed"));
    }

    @Test
    public void interstitialAdaptersForTwoUnitsEachKeepTheirOwnAd() throws Exception {
        start();
        // unit-a loads before no fill is set and unit-b after, so readiness shows that each
        // adapter keeps its own ad.
        InterstitialAd first = InterstitialAd.create(activity, "unit-a");
        first.loadAd();
        settle();
        System.setProperty("applovin.nofill", "true");
        InterstitialAd second = InterstitialAd.create(activity, "unit-b");
        second.loadAd();
        settle();
        assertTrue(first.isReady());
        assertFalse(second.isReady());
    }

    @Test
    @Config(qualifiers = "w411dp-h731dp-xxhdpi")
    public void standardBannerTakesTheStandardHeightAndMovesToAnotherContainer() throws Exception {
        start();
        BannerAd banner = BannerAd.create(activity, "unit-c");
        banner.setAdaptiveBanner(false);
        banner.loadAd();
        settle();
        View view = (View) field(banner, "adView");
        assertEquals(150, view.getLayoutParams().height); // 50 dp at 3x, not the adaptive 64 dp

        FrameLayout old = new FrameLayout(activity);
        FrameLayout other = new FrameLayout(activity);
        // Attaching to a second container removes the view from the first.
        banner.attachToContainer(old, "p");
        banner.attachToContainer(other, "p");
        assertEquals(0, old.getChildCount());
        assertSame(other, view.getParent());
    }

    /** Loads the start's request and the retries due by t seconds after it. */
    private static int loadsBy(int t, int... delays) {
        // For example, loadsBy(10, 2, 4, 8) counts retries at 2 s and 6 s but not at 14 s, giving
        // 3.
        int loads = 1;
        int at = 0;
        for (int delay : delays) {
            at += delay;
            loads += at <= t ? 1 : 0;
        }
        return loads;
    }

    @Test
    public void failedLoadsRetryAfterGrowingDelays() throws Exception {
        System.setProperty("applovin.nofill", "true");
        launch();
        // Interstitial delays double up to 64 s and then stay there (retries at 126 s and 190 s).
        // Rewarded delays start again at 2 s after 64 s, with retries at 128, 132, 140, 156 and
        // 188 s.
        for (int t = 1; t <= 190; t++) {
            pass(1000);
            assertEquals("interstitial at " + t + " s", loadsBy(t, 2, 4, 8, 16, 32, 64, 64),
                    requests("interstitial"));
            assertEquals("rewarded at " + t + " s", loadsBy(t, 2, 4, 8, 16, 32, 64, 2, 4, 8, 16, 32),
                    requests("rewarded"));
        }
    }

    @Test
    public void rewardSkippedBeforeItsCallbackIsCreditedOnCloseExceptShortGoogleVideos() throws Exception {
        System.setProperty("applovin.skip", "true");
        start();
        System.setProperty("applovin.network", "Google AdMob"); // the reload after this show
        game("showAd", "1", "level_end");
        pass(500);
        // The skipped reward is credited on close; once the reloaded ad comes from Google AdMob,
        // the next skipped reward is not credited.
        assertEquals(List.of("onRewardAdStarted", "onRewardAdShowing", "onRewardAdCompleted", "onRewardAdClosed"),
                calls("onRewardAd"));

        Game.calls.clear();
        game("showAd", "1", "level_end");
        pass(500);
        assertEquals(List.of("onRewardAdStarted", "onRewardAdShowing", "onRewardAdClosed"), calls("onRewardAd"));
    }
}
