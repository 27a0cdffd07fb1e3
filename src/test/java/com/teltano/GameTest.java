package com.teltano;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.android.billingclient.api.BillingClient;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.teltano.ad.MaxAdProvider;
import com.teltano.sugar.SugarActivity;

import org.cocos2dx.cpp.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ads.max.bridge.AdSdkManager;
import game.host.Game;
import game.host.GameHost;

/**
 * Starts each test from the game's settings with the SDK stand-ins at their defaults; start()
 * launches the game as the game host does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    private static final String[] STAND_IN_SETTINGS = {"applovin.consent", "applovin.nofill",
            "applovin.network", "applovin.revenue", "applovin.skip", "admob.nofill", "adid.limited",
            "firebase.offline"};

    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void resetGame() throws Exception {
        Game.reset();
        for (String setting : STAND_IN_SETTINGS) {
            System.clearProperty(setting);
        }
        BillingClient.resetStore();
        // Process-wide singletons outlive a test in Robolectric's sandbox.
        staticField(AdSdkManager.class, "instance").set(null, null);
        ((Map<?, ?>) staticField(MaxRewardedAd.class, "instances").get(null)).clear();
    }

    @After
    public void stopGame() throws Exception {
        // Skipped when nothing was launched or this activity is no longer SugarActivity.instance.
        if (activity != null && SugarActivity.instance == activity) {
            Object appOpenAd = field(provider(), "appOpenAd");
            if (appOpenAd != null) {
                // The app-open ad observes the process-wide lifecycle owner; left registered, it
                // would stay there into the next test.
                ProcessLifecycleOwner.get().getLifecycle().removeObserver((androidx.lifecycle.LifecycleObserver) appOpenAd);
            }
            // Pause, stop and destroy, in lifecycle order.
            controller.pause().stop().destroy();
            // lets the process lifecycle see the stop, so the next test's start is a process start
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** Launches the game; the calls the start made into the game are kept. */
    protected void launch() {
        controller = GameHost.launch();
        activity = controller.get();
    }

    /** Launches the game and forgets the calls the start made. */
    protected AppActivity start() {
        launch();
        // Drops only what the launch sent, so later assertions see just the test's own calls.
        Game.calls.clear();
        return activity;
    }

    protected MaxAdProvider provider() throws Exception {
        return (MaxAdProvider) field(activity, "adProvider");
    }

    protected static void settle() {
        GameHost.settle();
    }

    protected static void pass(long ms) {
        GameHost.pass(ms);
    }

    /** Calls into the Java side on the GL thread, as the game does, then lets the threads settle. */
    protected static Object game(String call, String... args) throws Exception {
        // Runs on the GL thread because the game calls in from there; the result is the Java
        // side's return value.
        Object result = GameHost.onGlThread(() -> GameHost.call(call, List.of(args)));
        settle();
        return result;
    }

    /** The calls the Java side made into the game that start with the prefix. */
    protected static List<String> calls(String prefix) {
        List<String> found = new ArrayList<>();
        // Locked while copying, since other threads add to Game.calls.
        synchronized (Game.calls) {
            for (String call : Game.calls) {
                if (call.startsWith(prefix)) {
                    found.add(call);
                }
            }
        }
        return found;
    }

    protected static void assertCalled(String call) {
        assertTrue(call + " not in " + Game.calls, Game.calls.contains(call));
    }

    protected static Object field(Object owner, String name) throws Exception {
        Class<?> type = owner.getClass();
        // Walks up the class chain so inherited private fields are found; rethrows once no class
        // declares the name.
        while (true) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
                if (type == null) {
                    throw e;
                }
            }
        }
    }

    protected static Field staticField(Class<?> type, String name) throws Exception {
        // Searches only the given class, unlike field().
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
