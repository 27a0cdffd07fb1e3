/*
 * Base class for ad providers. It holds the activity weakly and a main-looper handler, and its
 * lifecycle hooks do nothing. The ad operations either return a neutral value or throw, so a
 * subclass overrides the ones it supports. The notify helpers forward reward and interstitial
 * events to static native callbacks, each through the activity's runWhenReady. If the activity has
 * already been collected, the event is dropped.
 */
package com.teltano.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.teltano.sugar.SugarActivity;

import java.lang.ref.WeakReference;

public class AdProvider {
    /**
     * A weak reference keeps the provider from holding the activity alive, so getActivity can
     * return null and every notify helper checks for that first.
     */
    protected WeakReference<SugarActivity> activityRef;
    /**
     * This is bound to the main looper, so delayed posts from notifyRewardClosedDelayed run on the
     * main thread; MaxAdProvider also posts its reward timeout here.
     */
    protected Handler handler;

    public AdProvider(SugarActivity activity) {
        this.activityRef = new WeakReference<SugarActivity>(activity);
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * These static wrappers are how the anonymous Runnables in notifyRewardStarted and
     * notifyRewardShowing reach the private native callbacks.
     */
    static void dispatchRewardStarted() {
        onRewardAdStarted();
    }

    static void dispatchRewardShowing() {
        onRewardAdShowing();
    }

    protected SugarActivity getActivity() {
        return activityRef.get();
    }

    public void onCreate(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void release() {
    }

    public void onNewIntent(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onBackPressed(Activity activity) {
    }

    public void onSystemBarsShown() {
    }

    public void onSystemBarsHidden() {
    }

    /**
     * "throw null" raises NullPointerException, so each base method written this way fails on any
     * provider that does not override it.
     */
    public int getBannerHeight(Activity activity) {
        throw null;
    }


    public void initialize() {
        // do nothing
    }

    /**
     * By default no ad is ever reported ready.
     */
    public boolean isReady() {
        return false;
    }

    public String getDebugInfo(Activity activity) {
        throw null;
    }

    public void showNativeAd() {
        throw new RuntimeException("Native Ad not implemented yet");
    }

    public void loadNativeAd() {
        throw new RuntimeException("Native Ad not implemented yet");
    }

    public void showAd(int type, String location) {
        throw null;
    }

    public boolean isAdReady(int placeId) {
        throw null;
    }

    public void hideBanner() {
        throw null;
    }

    public void showBanner() {
        throw null;
    }

    public void destroyBanner() {
        throw null;
    }

    public void loadBanner() {
        throw null;
    }

    public void loadInterstitial() {
        throw null;
    }

    public void loadRewardAd() {
        throw null;
    }

    public void showRewardAd() {
        throw null;
    }

    public void showInterstitial() {
        throw null;
    }

    public String getName() {
        return "";
    }

    public void showPrivacyOptions() {
        throw null;
    }

    public void acceptConsent() {
        throw null;
    }

    public void rejectConsent() {
        throw null;
    }

    protected void notifyInterstitialShowing() {
        onInterstitialShowing();
    }

    /**
     * The activity is captured when the method is called, so the Runnable keeps it reachable for
     * the 500 ms delay. If it is already gone at call time, no close is reported.
     */
    protected void notifyRewardClosedDelayed() {
        SugarActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.runWhenReady(new Runnable() {
                    @Override
                    public void run() {
                        onRewardAdClosed();
                    }
                });
            }
        }, 500);
    }


    /**
     * Failure, completion, showing and start all follow the same pattern: look up the activity,
     * drop the event if it is null, and otherwise run the native callback once the activity is
     * ready.
     */
    protected void notifyRewardFailed() {
        SugarActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        activity.runWhenReady(new Runnable() {
            @Override
            public void run() {
                onRewardAdFailed();
            }
        });
    }

    protected void notifyRewardCompleted() {
        SugarActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        activity.runWhenReady(new Runnable() {
            @Override
            public void run() {
                onRewardAdCompleted();
            }
        });
    }

    protected void notifyRewardShowing() {
        SugarActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        activity.runWhenReady(new Runnable() {
            @Override
            public void run() {
                AdProvider.dispatchRewardShowing();
            }
        });
    }

    protected void notifyRewardStarted() {
        SugarActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        activity.runWhenReady(new Runnable() {
            @Override
            public void run() {
                AdProvider.dispatchRewardStarted();
            }
        });
    }

    /**
     * MaxAdProvider reads the result of getGdprConsentStatus as follows: 0 shows the consent
     * dialog, -1 records refusal, and any other value records consent.
     */
    protected static native int getGdprConsentStatus();

    protected static native void showConsentDialog();

    public static native boolean isRewardAd(int placement);

    private static native void onRewardAdCompleted();

    private static native void onRewardAdClosed();

    private static native void onRewardAdFailed();

    private static native void onRewardAdStarted();

    private static native void onRewardAdShowing();

    private static native void onInterstitialShowing();
}
