/*
 * Abstract Cocos2d-x activity that game subclasses extend to supply platform, game, product and
 * config data plus ad and purchase callbacks. It publishes itself in the static instance, owns the
 * AdProvider set by the subclass and the BillingHelper in callback, and forwards lifecycle events
 * to the provider. Ad and billing calls are posted to the UI thread. Results for the game go
 * through runWhenReady, which queues them until the activity is both resumed and focused, then
 * posts them to the GL thread. The advertising id is fetched once by a background task.
 */
package com.teltano.sugar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.util.SparseArray;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.webkit.WebViewCompat;

import com.adjust.sdk.Adjust;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.teltano.ad.AdProvider;

import sdk.sugar.billing.BillingHelper;
import sdk.sugar.bridge.SugarBridge;
import sdk.sugar.bridge.SugarBridgeImpl;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

@SuppressLint("Registered")
abstract public class SugarActivity extends Cocos2dxActivity {

    /**
     * Set in onCreate only for a task-root activity, and cleared in onDestroy only if it still
     * points at this activity.
     */
    public static SugarActivity instance;

    /**
     * Bridges keyed by type; getListener returns null for a type with no entry, and
     * onActivityResult forwards to every entry.
     */
    private SparseArray<SugarBridge> listeners = new SparseArray<>();

    /**
     * Touched only inside the two synchronized methods, so access is guarded by this activity's
     * monitor.
     */
    private ArrayList<Runnable> pendingTasks = new ArrayList<>();
    /**
     * Written by AdIdFetcher on a background thread; stays null until the fetch succeeds, and also
     * stays null when the user limits ad tracking.
     */
    private String adId;

    /**
     * Null until a subclass calls setAdProvider; every ad method checks for null and then does
     * nothing or returns a neutral value.
     */
    private AdProvider adProvider;

    private SugarBridge gameBridge;
    /**
     * When null, purchase reports failure and restorePurchases reports completion at once.
     */
    protected BillingHelper callback;
    /**
     * active follows onResume and onPause, and hasFocus follows window focus; both must be true
     * for runWhenReady to post immediately.
     */
    protected boolean active;
    protected boolean hasFocus;

    private static class AdIdFetcher extends AsyncTask<SugarActivity, Void, Void> {
        @Override
        protected Void doInBackground(SugarActivity... acts) {
            try {
                SugarActivity act = acts[0];
                // A blocking Play services call, which is why it runs in doInBackground; any
                // failure just leaves adId unset.
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(act);
                if (!adInfo.isLimitAdTrackingEnabled()) {
                    act.adId = adInfo.getId();
                }
            } catch (Exception e) {
                Log.d("GoogleAdId", "Failed to get ad id:" + e.getMessage());
            }
            return null;
        }
    }

    private void logWebViewInfo() {
        // Reports "none" and "0.0" when no WebView package is found.
        PackageInfo pkg = WebViewCompat.getCurrentWebViewPackage(this);
        String packageName = "none";
        String versionString = "0.0";
        if (pkg != null) {
            packageName = pkg.packageName;
            versionString = pkg.versionName;
        }
        try {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.setCustomKey("webview_package", packageName);
            crashlytics.setCustomKey("webview_version", versionString);

        } catch (IllegalStateException ex) {
            // getInstance throws IllegalStateException when Firebase is not initialised; the keys
            // are then skipped.
            Log.d("SugarActivity", ex.getMessage());
        }
    }

    public synchronized void runWhenReady(@NonNull Runnable runnable) {
        // Runs on the GL thread once the activity is resumed and focused; otherwise queued until then.
        if (active && hasFocus) {
            runOnGLThread(runnable);
        } else {
            pendingTasks.add(runnable);
        }
    }

    /**
     * Called from onResume and on focus gain; without both flags it returns and leaves the queue
     * intact for the next call.
     */
    private synchronized void flushPendingTasks() {
        if (!active || !hasFocus) {
            return;
        }
        for (Runnable runnable : pendingTasks) {
            runOnGLThread(runnable);
        }
        // Cleared only after every task is posted; both methods are synchronized, so the game thread
        // cannot queue a task while the list is iterated.
        pendingTasks.clear();
    }

    public abstract String getPlatformId();

    public abstract String getGameId();

    public SugarBridge getListener(int type) {
        return listeners.get(type);
    }

    public SugarBridge getBridge(){
        return gameBridge;
    }

    public String getAdId() {
        return this.adId;
    }

    public void onDeepLink(String uri) {
    }

    /**
     * Check if an ad is ready for showing.
     */
    public boolean isAdAvailable(int placement) {
        // Without a provider this reports false for every placement.
        return adProvider != null && adProvider.isAdReady(placement);
    }

    /**
     * Get banner height.
     */
    public int getBannerHeight() {
        // Returns 0 without a provider, so layout proceeds as if there were no banner.
        return adProvider != null ? adProvider.getBannerHeight(this) : 0;
    }

    public String getAdInfo() {
        return adProvider == null ? "" : adProvider.getName();
    }

    public FrameLayout getFrameLayout() {
        return this.mFrameLayout;
    }

    /**
     * Show Banner Ad.
     **/
    public void showBanner() {
        if (adProvider == null) {
            return;
        }
        // The provider call always runs on the UI thread, whatever thread calls this; the other ad
        // and billing methods below do the same.
        runOnUiThread(() -> adProvider.showBanner());
    }

    /**
     * Hide Banner Ad.
     */
    public void hideBanner() {
        if (adProvider == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adProvider.hideBanner();
            }
        });
    }

    /**
     * Destroy Banner Ad.
     */
    public void destroyBanner() {
        if (adProvider == null) {
            return;
        }
        runOnUiThread(() -> adProvider.destroyBanner());
    }

    /**
     * Load banner ad.
     */
    public void loadBanner() {
        if (adProvider != null) {
            runOnUiThread(() -> adProvider.loadBanner());
        }
    }

    /**
     * Prepare interstitial ad.
     */
    public void loadInterstitial() {
        if (adProvider != null) {
            runOnUiThread(() -> adProvider.loadInterstitial());
        }
    }

    /**
     * Prepare reward ad.
     */
    public void loadRewardAd() {
        if (adProvider == null) {
            return;
        }
        runOnUiThread(() -> adProvider.loadRewardAd());
    }

    /**
     * Show reward ad.
     */
    public void showRewardAd() {
        if (adProvider == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adProvider.showRewardAd();
            }
        });
    }

    /**
     * Show interstitial ad.
     */
    public void showInterstitial() {
        if (adProvider == null) {
            return;
        }
        runOnUiThread(() -> adProvider.showInterstitial());
    }

    /**
     * Check if rewarded ad ready.
     */
    public boolean isRewardedReady() {
        // Unlike isAdAvailable, this asks the provider without a placement.
        return adProvider != null && adProvider.isReady();
    }

    public String getAdjustId() {
        return Adjust.getAdid();
    }

    public abstract void onAdEvent(int evt);

    public abstract void onPurchaseUpdate(int type, int quantity, String thirdPartyId, String token, boolean acked);

    public boolean isActive() {
        return active;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Listeners get the result in ascending key order, and each receives every request code.
        for (int i = 0; i < this.listeners.size(); i++) {
            int key = this.listeners.keyAt(i);
            SugarBridge obj = this.listeners.get(key);
            obj.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The provider sees the back press first, but super runs in every case.
        if (adProvider != null) {
            adProvider.onBackPressed(this);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An activity that is not its task root stops here, leaving instance, the bridge and the
        // ad id fetch untouched.
        if (!isTaskRoot()) {
            return;
        }
        instance = this;
        // Turning off motion-event splitting and multi-touch limits the game to single-pointer
        // input.
        this.mFrameLayout.setMotionEventSplittingEnabled(false);
        getGLSurfaceView().setMultipleTouchEnabled(false);
        getGLSurfaceView().setKeepScreenOn(true);
        gameBridge = new SugarBridgeImpl(this);
        // One-shot background fetch; getAdId returns null until it completes.
        new AdIdFetcher().execute(this);
        logWebViewInfo();
    }

    @Override
    protected void onDestroy() {
        // The provider is released before instance is cleared and before the superclass tears
        // down.
        if (adProvider != null) {
            adProvider.onDestroy(this);
        }
        // Identity check so that a newer activity that already replaced instance is not cleared.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From here on, runWhenReady queues tasks instead of posting them.
        this.active = false;
        if (adProvider != null) {
            adProvider.onPause(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (adProvider != null) {
            adProvider.onRestart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.active = true;
        if (adProvider != null) {
            adProvider.onResume(this);
        }
        // Flushed after active is set; tasks still wait if the window lacks focus, and the focus
        // callback flushes them later.
        flushPendingTasks();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (adProvider != null) {
            adProvider.onStart(this);
        }
    }

    @Override
    protected void onStop() {
        if (adProvider != null) {
            adProvider.onStop(this);
        }
        super.onStop();
    }

    @Override
    protected void onSystemUiVisibilityChange(int visibility) {
        if (adProvider == null) {
            return;
        }
        // A cleared FULLSCREEN flag means the system bars are visible.
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            adProvider.onSystemBarsShown();
        } else {
            adProvider.onSystemBarsHidden();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        this.hasFocus = hasWindowFocus;
        if (hasWindowFocus) {
            // Only gaining focus flushes; losing focus just makes later tasks queue.
            flushPendingTasks();
        }
    }

    public void notifyFacebookSignIn(String uid, String handle, String email, String name) {
        // Game callbacks go through runWhenReady, so they reach the engine on the GL thread only
        // while the activity is resumed and focused.
        runWhenReady(() -> Sugar.onFacebookSignInRsp(uid, handle, email, name));
    }

    public void notifyPayResult(String pid, boolean success, int billingCode) {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                // The billing code is passed through unchanged; purchase below reports -1 when no
                // billing helper exists.
                Sugar.onPayResult(pid, success, billingCode);
            }
        });
    }

    public void notifyIapRestoreFinished() {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                Sugar.onIapRestoreFinish();
            }
        });
    }

    public void performHapticFeedback() {
        View frame = getFrameLayout();
        if (frame != null) {
            // Long-press haptic on the root frame; nothing happens when the layout is null.
            frame.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        }
    }

    public void restorePurchases() {
        if (callback == null) {
            // With no billing helper, the game still receives a restore-finished callback through
            // the queued path.
            notifyIapRestoreFinished();
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.restorePurchases();
            }
        });
    }

    protected void setAdProvider(AdProvider adProvider) {
        this.adProvider = adProvider;
    }

    @SuppressLint("DefaultLocale")
    public String getAppVersionLabel() {
        try {
            PackageManager pm = getPackageManager();
            String packageName = getPackageName();
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            CharSequence appName = ai.loadLabel(pm);
            // e.g. "MyGame 1.2.0(34)": label, version name and integer version code. Returns ""
            // when the package lookup fails.
            return String.format("%s %s(%d)", appName, packageInfo.versionName, packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getAdDebugInfo() {
        // Returns "" without a provider.
        return adProvider != null ? adProvider.getDebugInfo(this) : "";
    }

    public void consumePurchase(String token) {
        if (callback == null) {
            return;
        }
        // Without a billing helper this does nothing, and unlike purchase it sends no callback.
        runOnUiThread(() -> callback.consumePurchase(token));
    }

    public abstract int getProductIndex(String productId);

    /**
     * Query a product through the billing helper.
     *
     * @param productId product id.
     */
    public String queryProduct(String productId) {
        // Runs synchronously on the caller's thread, unlike purchase; returns null without a
        // billing helper.
        return this.callback != null ? callback.queryProduct(productId) : null;
    }

    /**
     * Start purchase.
     */
    public void purchase(String productId) {
        if (callback == null) {
            // -1 is the billing code reported when no billing helper exists.
            notifyPayResult(productId, false, -1);
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.purchase(productId);
            }
        });
    }

    /**
     * These logging and user-property hooks do nothing here; subclasses may override them.
     */
    public void logEvent(String eventName, String json) {
    }

    public void logIntEvent(String eventName, int iParam) {
    }

    public void logJsonEvent(String eventName, JSONObject jo) {
    }

    public abstract String getConfigValue(String propertyName);

    public void setUserPropertyInt(String accountVerified, int value) {
    }

    public void setUserProperty(String accountVerified, String value) {
    }

    public void showAdByPlacement(int placement, String msg) {
        if (adProvider == null) {
            return;
        }
        // The placement and message are handed to the provider on the UI thread.
        runOnUiThread(() -> adProvider.showAd(placement, msg));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch is reported to DetectTouchUtils before normal dispatch, and that call does
        // not affect the return value.
        DetectTouchUtils.activityOnTouch("org.coco2dx", event);
        return super.dispatchTouchEvent(event);
    }

    public void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and later this is 250 ms at amplitude 40 on the 1–255 scale; older devices
            // get 250 ms at default strength.
            vibrator.vibrate(VibrationEffect.createOneShot(250, 40));
        } else {
            vibrator.vibrate(250);
        }
    }

    public void vibrateFor(long millis, int amplitude) {
        try {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // createOneShot throws IllegalArgumentException for millis of 0 or less, or for an
                // amplitude outside 1–255 other than DEFAULT_AMPLITUDE. The catch logs it and
                // skips the vibration.
                vibrator.vibrate(VibrationEffect.createOneShot(millis, amplitude));
            } else {
                vibrator.vibrate(millis);
            }
        } catch (Exception e) {
            Log.d("VibrationEffect", "Failed to create one shot:" + e.getMessage());
        }
    }
}
