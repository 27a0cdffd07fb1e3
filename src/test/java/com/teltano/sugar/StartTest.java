/*
 * Checks that starting the launcher activity sets up the Sugar activity with its bridge, ad
 * provider, billing and tracking services, and that work queued with runWhenReady waits for both
 * resume and window focus, then runs in order on the GL thread. It also checks exit and that calls
 * named cancelNotification, scheduleNotification and getIntConfig reach the implementations they
 * are routed to.
 */
package com.teltano.sugar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.teltano.GameTest;
import com.teltano.ad.MaxAdProvider;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StartTest extends GameTest {

    @Test
    public void startCreatesTheActivityWithItsParts() throws Exception {
        start();
        assertSame(activity, SugarActivity.instance);
        assertNotNull(activity.getBridge());
        assertTrue(provider() instanceof MaxAdProvider);
        assertTrue(Sugar.isIapEnabled());
        assertSame(activity.getApplication(), ApplicationHolder.getApplication());
        assertNotNull(Adjust.getAdid());
        // With no WebView package found, the Crashlytics keys hold none and 0.0.
        assertEquals("none", FirebaseCrashlytics.getInstance().getCustomKeys().get("webview_package"));
        assertEquals("0.0", FirebaseCrashlytics.getInstance().getCustomKeys().get("webview_version"));
        // The Google ad id arrives on another thread, so it is polled up to 100 times 20 ms, about
        // two seconds.
        for (int i = 0; i < 100 && Sugar.getGoogleAdId() == null; i++) {
            Thread.sleep(20);
        }
        assertNotNull(Sugar.getGoogleAdId());
    }

    @Test
    public void runWhenReadyWaitsForResumeAndFocusThenRunsInOrderOnTheGlThread() throws Exception {
        start();
        List<String> ran = Collections.synchronizedList(new ArrayList<>());
        // Paused before queueing, so the tasks cannot run at once.
        controller.pause();
        activity.runWhenReady(() -> ran.add("first " + Thread.currentThread().getName()));
        activity.runWhenReady(() -> ran.add("second"));
        controller.windowFocusChanged(false);
        controller.resume();
        settle();
        // Resumed but still unfocused: neither task has run.
        assertTrue(ran.isEmpty());

        controller.windowFocusChanged(true);
        settle();
        // With focus back both run, in the order queued, the first on the thread named GLThread.
        assertEquals(List.of("first GLThread", "second"), ran);

        // Once the activity is ready, new work runs on the next settle without waiting.
        activity.runWhenReady(() -> ran.add("third"));
        settle();
        assertEquals("third", ran.get(2));
    }

    @Test
    public void exitFinishesTheActivity() throws Exception {
        start();
        game("exit");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scrambledLookingCallsReachTheStartsMethods() throws Exception {
        start();
        game("cancelNotification", "7");
        // The argument 7 is reported as an ad_event with event 7.
        assertCalled("reportSNEventWithParams ad_event {\"event\":7}");
        game("scheduleNotification", "0", "2", "GPA.1", "tok", "true");
        // The five arguments produce exactly one purchase update.
        assertEquals(1, calls("reportSNEventWithParams purchase_update").size());
        assertEquals(1, game("getIntConfig", "coins_500"));
    }
}
