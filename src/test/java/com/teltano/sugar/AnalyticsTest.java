/*
 * Checks how the game's analytics calls reach Firebase Analytics, Adjust and the game's own event
 * reports, and how the app-open ad loads, shows and is replaced. Each test starts the activity,
 * drives it through game calls or lifecycle steps, then compares the calls the game side recorded
 * with the events the Firebase and Adjust classes kept. Those event lists may already hold earlier
 * entries, so tests take their size before acting and inspect only what follows. The open-ad tests
 * write private time fields of the ad object by reflection to fake how long the app was away or
 * how old an ad is.
 */
package com.teltano.sugar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;


import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics.LoggedEvent;
import com.teltano.GameTest;
import com.teltano.stats.Stats;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import game.host.Game;

public class AnalyticsTest extends GameTest {
    /**
     * One instance is shared by every test, so its logged events are read relative to a size taken
     * earlier.
     */
    private static final FirebaseAnalytics FIREBASE = FirebaseAnalytics.getInstance(null);

    /**
     * getDeclaredField does not search superclasses, so the field must be declared on the owner's
     * own class, else NoSuchFieldException is thrown.
     */
    private static void set(Object owner, String name, Object value) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    /**
     * Gives a view of the events after the first before entries: with before equal to the current
     * size it is empty, and a larger before throws.
     */
    private static List<LoggedEvent> loggedSince(int before) {
        List<LoggedEvent> all = FIREBASE.getLoggedEvents();
        return all.subList(before, all.size());
    }

    private static List<String> openAdCalls() {
        // Sorted so the assertion does not depend on the order in which the request, show and
        // showing reports arrived.
        return calls("reportSNEvent Ad_open").stream().sorted().collect(Collectors.toList());
    }

    private static long firebaseCount(String name) {
        // Counts over the whole log, so callers compare against a count taken before acting.
        return FIREBASE.getLoggedEvents().stream().filter(e -> e.getName().equals(name)).count();
    }

    private Object openAd() throws Exception {
        return field(provider(), "appOpenAd");
    }

    /** Leaves the game until the process stops, then comes back as if awayMs had passed since. */
    private void returnAfter(long awayMs) throws Exception {
        controller.pause().stop();
        // One second passes on the main clock while stopped; stopTime is then moved back so the ad
        // object measures awayMs of absence, e.g. 3000 puts it three seconds before now.
        pass(1000);
        set(openAd(), "stopTime", System.currentTimeMillis() - awayMs);
        controller.restart().resume();
        // Settles so that any show the return triggers has been reported before the caller checks.
        settle();
    }

    @Test
    public void statsEventsReachTheGameAndFirebase() throws Exception {
        start();
        // Taken before acting so only this test's events are compared.
        int before = FIREBASE.getLoggedEvents().size();
        game("Stats.onEvent", "level_start");
        Bundle params = new Bundle();
        params.putInt("coins", 5);
        // Sent straight through Stats with a Bundle, while level_start came in through the game
        // call.
        Stats.onEvent("level_win", params);
        settle();
        // Without params the event is reported plainly; with params the Bundle is reported as
        // JSON, here {"coins":5}.
        assertEquals(List.of("reportSNEvent level_start", "reportSNEventWithParams level_win {\"coins\":5}"),
                calls("reportSNEvent"));
        List<LoggedEvent> logged = loggedSince(before);
        assertEquals("level_start", logged.get(0).getName());
        // An event without params reaches Firebase with null params, not an empty Bundle.
        assertNull(logged.get(0).getParams());
        assertEquals("level_win", logged.get(1).getName());
        assertEquals(5, logged.get(1).getParams().getInt("coins"));
    }

    @Test
    public void firebaseEventJsonKeepsIntsWidensOtherNumbersAndDropsEmptyStrings() throws Exception {
        start();
        int before = FIREBASE.getLoggedEvents().size();
        // Each JSON value tests a rule: 3 stays an int, 2.0 a double, 5000000000 is widened, the
        // boolean arrives as the string "true" and the empty string e is dropped.
        game("onFirebaseEvent", "shop", "{\"n\":3,\"x\":2.0,\"big\":5000000000,\"s\":\"gold\",\"e\":\"\",\"b\":true}");
        // Malformed JSON still logs the event by name, with null params; for the thinking event
        // only a log line under the Sugar tag is left.
        game("onFirebaseEvent", "broken", "{\"n\":");
        game("onThinkingEvent", "broken", "{\"n\":");

        Bundle shop = loggedSince(before).get(0).getParams();
        assertEquals(3, shop.get("n"));
        assertEquals(2.0, shop.get("x"));
        // 5000000000 lies beyond Integer.MAX_VALUE (2147483647), so it cannot be kept as an int
        // and becomes the double 5.0E9.
        assertEquals(5.0E9, shop.get("big"));
        assertEquals("gold", shop.get("s"));
        assertEquals("true", shop.get("b"));
        assertFalse(shop.containsKey("e"));
        assertEquals("broken", loggedSince(before).get(1).getName());
        assertNull(loggedSince(before).get(1).getParams());
        assertTrue(ShadowLog.getLogsForTag("Sugar").stream().anyMatch(l -> l.msg.startsWith("onThinkingEvent:")));
    }

    @Test
    public void adjustEventsAndUserPropertiesReachTheirTrackers() throws Exception {
        start();
        // Maps the event name buy to the token buy777; no adjust.no_token setting exists.
        Game.settings.setProperty("adjust.buy", "buy777");
        int before = Adjust.getTrackedEvents().size();
        game("onAdjustEvent", "tok777");
        game("setUserProperty", "level", "12");
        game("setUserProperty", "tier", "gold");
        Bundle params = new Bundle();
        params.putDouble("value", 1.99);
        AdjustTracker.trackEvent("no_token", params);
        AdjustTracker.trackEvent("buy", params);
        params.putString("currency", "EUR");
        params.putString("item", "sword");
        AdjustTracker.trackEvent("buy", params);

        List<AdjustEvent> tracked = Adjust.getTrackedEvents().subList(before, Adjust.getTrackedEvents().size());
        // Three, not four: tok777 from the game, then the two buy events; no_token is dropped
        // since no token is found for it.
        assertEquals(3, tracked.size());
        assertEquals("tok777", tracked.get(0).getEventToken());
        assertEquals("buy777", tracked.get(1).getEventToken());
        // A value alone gives no revenue and is passed on as the string callback parameter 1.99.
        assertNull(tracked.get(1).getRevenue());
        assertEquals(Map.of("value", "1.99"), tracked.get(1).getCallbackParameters());
        // Once a currency is present, value becomes the revenue with that currency, and only the
        // remaining key stays a callback parameter.
        assertEquals(1.99, tracked.get(2).getRevenue(), 0);
        assertEquals("EUR", tracked.get(2).getCurrency());
        assertEquals(Map.of("item", "sword"), tracked.get(2).getCallbackParameters());
        // User properties reach Firebase as strings, even the numeric level.
        assertEquals("12", FIREBASE.getUserProperties().get("level"));
        assertEquals("gold", FIREBASE.getUserProperties().get("tier"));
    }

    @Test
    public void openAdLoadsAtStartAndShowsOnReturnAfterThreeSecondsWhileTheGameAllows() throws Exception {
        long shownBefore = firebaseCount("Ad_open_show");
        start();
        Object loaded = field(openAd(), "appOpenAd");
        assertNotNull(loaded);
        // Start loads an ad without showing it here.
        assertEquals(shownBefore, firebaseCount("Ad_open_show"));

        // Two seconds away is under the three-second threshold, so no open-ad call is reported.
        returnAfter(2000);
        assertEquals(List.of(), openAdCalls());
        // Three seconds away is enough: a show is requested, shown and reported as showing.
        returnAfter(3000);
        assertEquals(List.of("reportSNEvent Ad_open_request", "reportSNEvent Ad_open_show",
                "reportSNEvent Ad_open_showing"), openAdCalls());
        assertNotNull(field(openAd(), "appOpenAd"));
        // The shown ad is replaced by a freshly loaded one.
        assertNotSame(loaded, field(openAd(), "appOpenAd"));

        // Cleared so earlier open-ad reports do not count in the empty check below.
        Game.calls.clear();
        // The game now forbids showing, so even after three seconds away nothing is requested.
        Game.settings.setProperty("can_show_open_ad", "false");
        returnAfter(3000);
        assertEquals(List.of(), openAdCalls());
    }

    @Test
    public void openAdShowsTheFirstLoadedDuringTheLoadingScreenOnlyOnce() throws Exception {
        // Set before start so the first ad loads while the game reports its loading screen.
        Game.settings.setProperty("in_loading_screen", "true");
        long shownBefore = firebaseCount("Ad_open_show");
        start();
        // Exactly one show, although the setting stays true after it.
        assertEquals(shownBefore + 1, firebaseCount("Ad_open_show"));
        // A new ad is loaded after that show.
        assertNotNull(field(openAd(), "appOpenAd"));
    }

    @Test
    public void openAdOlderThanFourHoursOrFailingToShowIsReplacedByANewOne() throws Exception {
        start();
        // The loadTime set next is exactly four hours back, which makes this ad count as expired
        // on the next return.
        Object expired = field(openAd(), "appOpenAd");
        set(openAd(), "loadTime", System.currentTimeMillis() - 4 * 60 * 60 * 1000L);
        returnAfter(3000);
        // Only a request is reported: the expired ad is not shown, a new one is loaded in its
        // place.
        assertEquals(List.of("reportSNEvent Ad_open_request"), openAdCalls());
        assertNotNull(field(openAd(), "appOpenAd"));
        assertNotSame(expired, field(openAd(), "appOpenAd"));

        // On the next return this ad cannot be shown, which should likewise lead to a replacement.
        Object broken = field(openAd(), "appOpenAd");
        set(broken, "shown", true); // the SDK refuses to show it
        returnAfter(3000);
        assertNotNull(field(openAd(), "appOpenAd"));
        assertNotSame(broken, field(openAd(), "appOpenAd"));
    }

    @Test
    public void failedOpenAdLoadRetriesThreeTimesAfterTenTwentyThirtySeconds() throws Exception {
        // With this property set the loads fail, so the load at start already counts one failure.
        System.setProperty("admob.nofill", "true");
        start();
        Object openAd = openAd();
        assertEquals(1, field(openAd, "failedLoadCount"));
        // Retry n falls due n × 10 s after the previous failure: one millisecond short leaves the
        // count at n, the last millisecond makes it n + 1, so the retries run at 10, 30 and 60 s.
        for (int retry = 1; retry <= 3; retry++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(retry * 10_000L - 1));
            assertEquals(retry, field(openAd, "failedLoadCount"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            assertEquals(retry + 1, field(openAd, "failedLoadCount"));
        }
        // After the three retries no more is scheduled: even with loads working again, ten idle
        // minutes leave appOpenAd null.
        System.clearProperty("admob.nofill");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertNull(field(openAd, "appOpenAd"));
    }
}
