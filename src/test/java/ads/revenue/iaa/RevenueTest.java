package ads.revenue.iaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustEvent;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.teltano.GameTest;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import game.host.Game;

public class RevenueTest extends GameTest {
    /**
     * Ordered from the lowest threshold to the highest, so n crossings are expected to match the
     * first n names.
     */
    private static final String[] LTV = {"AdLTV_OneDay_Top40Percent", "AdLTV_OneDay_Top30Percent",
            "AdLTV_OneDay_Top20Percent", "AdLTV_OneDay_Top10Percent"};

    private static List<FirebaseAnalytics.LoggedEvent> firebase() {
        return FirebaseAnalytics.getInstance(null).getLoggedEvents();
    }

    private static <T> List<T> since(List<T> before, List<T> now) {
        // Assumes the list only grew since before was taken, and copies just the entries appended
        // after it.
        return new ArrayList<>(now.subList(before.size(), now.size()));
    }

    /** The game's events with that name's prefix, named only. */
    private static List<String> named(String prefix) {
        List<String> names = new ArrayList<>();
        // Each call reads "reportSNEventWithParams <name> {json}", so the second space-separated
        // token is the event name; an empty prefix matches every event.
        for (String call : calls("reportSNEventWithParams " + prefix)) {
            names.add(call.split(" ")[1]);
        }
        return names;
    }

    /** Reports a paid impression of the rewarded ad the stand-in filled at start. */
    private void reportFilledAd() throws Exception {
        AdRevenueReporter.reportAdRevenue((MaxAd) field(MaxRewardedAd.getInstance("rewarded-unit", activity), "ad"));
        settle();
    }

    private static JSONObject params(String call) throws Exception {
        // The parameters are the JSON object running from the first brace to the end of the call.
        return new JSONObject(call.substring(call.indexOf('{')));
    }

    @Test
    public void everyStepOfAShownRewardedAdReachesGameFirebaseAndAdjust() throws Exception {
        List<FirebaseAnalytics.LoggedEvent> firebaseBefore = firebase();
        List<AdjustEvent> adjustBefore = Adjust.getTrackedEvents();
        List<AdjustAdRevenue> revenueBefore = Adjust.getTrackedAdRevenues();
        start();
        game("showAd", "1", "level_end");
        // Set after the show, so the next rewarded request finds no fill and an Ad_Failed event
        // joins Ad_Request and Ad_Loaded.
        System.setProperty("applovin.nofill", "true");
        game("showAdDebugUI");

        for (String name : List.of("Ad_Show", "Ad_Showing", "Ad_Impression", "Ad_GottenCredit", "Ad_Close",
                "Ad_Request", "Ad_Loaded", "Ad_Failed")) {
            List<String> sent = calls("reportSNEventWithParams " + name + " ");
            assertTrue(name, sent.size() > 0);
            JSONObject params = params(sent.get(0));
            assertEquals("rewarded", params.getString("AdFormat"));
            assertEquals("rewarded-unit", params.getString("AdUnitId"));
            assertEquals("1.2.3", params.getString("Version"));
            // connected mobile network without the phone-state permission
            assertEquals(6, params.getInt("NetworkType"));
            // Load-step events carry no placement, while show-step events carry the one passed to
            // showAd.
            assertEquals(name.matches("Ad_(Request|Loaded|Failed)") ? null : "level_end",
                    params.optString("Placement", null));
        }
        List<String> logged = new ArrayList<>();
        for (FirebaseAnalytics.LoggedEvent event : since(firebaseBefore, firebase())) {
            logged.add(event.getName());
        }
        // Every Ad_ event sent to the game must also appear by name in Firebase's log.
        assertTrue(logged.toString(), logged.containsAll(named("Ad_")));

        List<AdjustEvent> tracked = since(adjustBefore, Adjust.getTrackedEvents());
        // Expects exactly two Adjust events, the show event with its placement and then the
        // revenue event of 0.0025 USD.
        assertEquals(2, tracked.size());
        assertEquals("show01", tracked.get(0).getEventToken());
        assertEquals("level_end", tracked.get(0).getCallbackParameters().get("Placement"));
        assertEquals("rev001", tracked.get(1).getEventToken());
        assertEquals(0.0025, tracked.get(1).getRevenue(), 1e-9);
        assertEquals("USD", tracked.get(1).getCurrency());

        List<AdjustAdRevenue> revenues = since(revenueBefore, Adjust.getTrackedAdRevenues());
        assertEquals(1, revenues.size());
        assertEquals(0.0025, revenues.get(0).getRevenue(), 1e-9);
        assertEquals("AppLovin", revenues.get(0).getAdRevenueNetwork());
        assertEquals("rewarded-unit", revenues.get(0).getAdRevenueUnit());
        assertEquals("level_end", revenues.get(0).getAdRevenuePlacement());
    }

    @Test
    public void logLevelZeroKeepsAdEventsFromGameFirebaseAndAdjust() throws Exception {
        // Both settings are read at start, which is why they are set before start is called.
        Game.settings.setProperty("remote.adsdk_log_level", "0");
        Game.settings.setProperty("can_show_open_ad", "false"); // its events are not ad-log events
        int firebaseBefore = firebase().size();
        int adjustBefore = Adjust.getTrackedEvents().size();
        int revenueBefore = Adjust.getTrackedAdRevenues().size();
        start();
        game("showAd", "1", "level_end");
        assertCalled("onRewardAdCompleted");
        // An empty prefix matches every reportSNEventWithParams call, so this checks that the game
        // got no event at all.
        assertEquals(List.of(), named(""));
        assertEquals(firebaseBefore, firebase().size());
        assertEquals(adjustBefore, Adjust.getTrackedEvents().size());
        assertEquals(revenueBefore, Adjust.getTrackedAdRevenues().size());
    }

    @Test
    public void paidInterstitialsPassTheDefaultDayThresholdsOnceADayEach() throws Exception {
        System.setProperty("applovin.revenue", "0.11");
        start();
        for (int shown = 1; shown <= 5; shown++) {
            game("showAd", "3", "level_" + shown);
            // Each paid interstitial passes one more threshold in order; the fifth adds none,
            // because all four have already fired that day, which is why the count is capped at 4.
            assertEquals(List.of(LTV).subList(0, Math.min(shown, 4)), named("AdLTV_"));
        }
        Context context = activity.getApplicationContext();
        // Moves the stored last-revenue time back one day (86,400,000 ms), so the next show counts
        // as a new day and starts again from the lowest threshold.
        long lastTime = context.getSharedPreferences("MavlADSDK_sp", 0).getLong("pref_iaa_last_time", -1);
        context.getSharedPreferences("MavlADSDK_sp", 0).edit()
                .putLong("pref_iaa_last_time", lastTime - 24 * 60 * 60 * 1000L).commit();
        // Cleared so that named sees only the next day's events.
        Game.calls.clear();
        game("showAd", "3", "next_day");
        assertEquals(List.of(LTV[0]), named("AdLTV_"));
    }

    @Test
    public void remoteThresholdsReplaceTheDefaultsWhenAllFourAreGiven() throws Exception {
        System.setProperty("applovin.revenue", "0.025");
        start();
        // With 0.025 per impression, the first report's total of 0.025 passes 0.01 and 0.02,
        // giving two names. The second report's total of 0.05 passes 0.03 and 0.04 as well, giving
        // all four. Log level 1 keeps the events flowing.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("adsdk_log_level", 1,
                "s_ad_top10percent", 0.04, "s_ad_top20percent", 0.03,
                "s_ad_top30percent", 0.02, "s_ad_top40percent", 0.01));
        reportFilledAd();
        assertEquals(List.of(LTV[0], LTV[1]), named("AdLTV_"));
        reportFilledAd();
        assertEquals(List.of(LTV), named("AdLTV_"));
    }

    @Test
    public void totalAdsRevenueFiresEachTimeTheRunningSumReachesOneCent() throws Exception {
        System.setProperty("applovin.revenue", "0.004");
        start();
        for (int impressions = 1; impressions <= 6; impressions++) {
            reportFilledAd();
            // Each report adds 0.004, so the third reaches 0.012 and fires, then the sixth fires
            // again; integer division gives 0, 0, 1, 1, 1, 2.
            assertEquals(impressions / 3, calls("reportSNEventWithParams Total_Ads_Revenue_001").size());
        }
        String total = calls("reportSNEventWithParams Total_Ads_Revenue_001").get(0);
        // The event carries the sum at the moment it fired, 3 × 0.004.
        assertEquals(0.012, params(total).getDouble("value"), 1e-6);
        assertEquals("USD", params(total).getString("currency"));
    }
}
