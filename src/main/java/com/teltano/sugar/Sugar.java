/*
 * Provides a static API over device info, ads, purchases, analytics, sharing and sign-in,
 * alongside native methods bound through JNI. Most Java methods reach the shared static
 * SugarActivity.instance, and most of those dereference it without a null check, so the activity
 * must exist before they are called. Work that starts activities or touches views is posted with
 * runOnUiThread, so those calls return before it runs. Most outgoing intents end in
 * launchWithChooser, which keeps this app out of the launch targets.
 */
package com.teltano.sugar;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import sdk.sugar.bridge.SugarBridge;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Sugar {


    /**
     * Native methods have no Java body. JNI binds them at runtime, and calling one before its
     * native library is loaded throws UnsatisfiedLinkError.
     */
    public static native boolean isMusicOn();

    public static native boolean isInLoadingScreen();

    public static native void reportSNEvent(String s);

    public native static void reportSNEventWithParams(String s, String p);

    /**
     * Routes openLink, rateApp and sendFeedback through the same own-package filtering and chooser
     * logic as the social-page helpers.
     */
    static void launchIntent(Intent intent) {
        launchWithChooser(intent);
    }

    public static void cancelNotification(int id) {
        SugarActivity.instance.onAdEvent(id);
    }

    public static void consumePurchase(String id) {
        SugarActivity.instance.consumePurchase(id);
    }

    /**
     * finish is posted to the UI thread, so the activity closes on the main thread whatever thread
     * calls exit.
     */
    public static void exit() {
        SugarActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SugarActivity.instance.finish();
            }
        });
    }

    public static String getAdDebugInfo() {
        return SugarActivity.instance.getAdDebugInfo();
    }

    public static String getAdjustId() {
        return SugarActivity.instance.getAdjustId();
    }

    public static int getBannerHeight() {
        return SugarActivity.instance.getBannerHeight();
    }

    public static native boolean isAdEnabled();

    public static String getBuild() {
        return SugarActivity.instance.getPlatformId();
    }

    //友盟meta-data  "UMENG_CHANNEL"
    public static String getChannel() {
        // The empty-string fallback is returned only after NameNotFoundException for this app's
        // own package. A missing key makes getString return null instead.
        PackageManager packageManager = SugarActivity.instance.getPackageManager();
        try {
            ApplicationInfo ai = packageManager.getApplicationInfo(SugarActivity.instance.getPackageName(), PackageManager.GET_META_DATA);
            return ai.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getCountry() {
        // Locale.getCountry returns an empty string when the default locale has no region.
        return Locale.getDefault().getCountry();
    }

    public static String getFirebaseAnalyticsID() {
        return AnalyticsHelper.getAppInstanceId();
    }

    public static String getGoogleAdId() {
        return SugarActivity.instance.getAdId();
    }

    public static int getIntConfig(String key) {
        return SugarActivity.instance.getProductIndex(key);
    }

    /**
     * Both fail-reason getters return the same getAdInfo text. Unlike most methods here, they
     * return an empty string instead of failing when no activity exists.
     */
    public static String getInterstitialFailReason1() {
        if (SugarActivity.instance == null)
            return "";
        return SugarActivity.instance.getAdInfo();
    }

    public static String getInterstitialFailReason2() {
        if (SugarActivity.instance == null)
            return "";
        return SugarActivity.instance.getAdInfo();
    }

    public static String getModel() {
        return DeviceUtils.getDeviceName();
    }

    /**
     * The checks run in order. A null or disconnected network gives "offline" before any type
     * test, a connected Wi-Fi network gives "wifi", and any other connected type, such as
     * ethernet, falls through to "other".
     */
    public static String getNetworkStatus() {
        ConnectivityManager connManager = (ConnectivityManager) SugarActivity.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return "offline";
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        return "other";
    }

    public static String getOsVersion() {
        // Gives the API level as a decimal string, for example 33 becomes "33".
        return Build.VERSION.SDK_INT + "";
    }

    public static String getPackage() {
        return SugarActivity.instance.getPackageName();
    }

    public static String getPrice(String id) {
        return SugarActivity.instance.queryProduct(id);
    }

    public static String getStringConfig(String name) {
        return SugarActivity.instance.getConfigValue(name);
    }

    public static String getTimeZone() {
        // Returns the zone ID of the default time zone, such as "Europe/Berlin", rather than an
        // offset.
        return TimeZone.getDefault().getID();
    }

    public static String getVersion() {
        return SugarActivity.instance.getGameId();
    }

    public static void grantGdprConsent() {
        SugarActivity.instance.showBanner();
    }

    public static void hideBannerAd() {
        SugarActivity.instance.hideBanner();
    }

    public static void hideNativeAd() {
        SugarActivity.instance.showInterstitial();
    }

    public static boolean isAdReady(int type) {
        return SugarActivity.instance.isAdAvailable(type);
    }

    /**
     * Flags of 0 request no extra package data. Only whether the lookup succeeds matters, and a
     * NameNotFoundException maps to false.
     */
    public static boolean isAppInstalled(String packageName) {
        PackageManager pm = SugarActivity.instance.getPackageManager();
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isBannerEnabled() {
        return SugarActivity.instance.isRewardedReady();
    }

    public static boolean isIapEnabled() {
        // Reports true whenever the activity's callback field is set.
        if (null == SugarActivity.instance.callback) {
            return false;
        }
        return true;
    }

    /**
     * Each call builds a fresh AdjustEvent from the raw token and tracks it once, with no revenue
     * or parameters.
     */
    public static void onAdjustEvent(String token) {
        Adjust.trackEvent(new AdjustEvent(token));
    }

    public static void onFirebaseEvent(String id) {
        AnalyticsHelper.logEvent(id);
    }

    /**
     * Does nothing without an activity. The lambda reads the static field again when it runs on
     * the UI thread instead of using the captured local.
     */
    public static void onThinkingEvent(final String id) {
        final Activity activity = SugarActivity.instance;
        if (activity != null) {
            activity.runOnUiThread(() -> SugarActivity.instance.onDeepLink(id));
        }
    }

    public static void openFbPage(String pageName, String fallbackName) {
        SugarActivity.instance.runOnUiThread(() -> {
            PackageManager manager = SugarActivity.instance.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("fb://page/" + pageName));
            List<ResolveInfo> list = manager.queryIntentActivities(intent, 0);
            if (list.size() == 0) {
                intent.setData(Uri.parse("https://www.facebook.com/" + fallbackName));
                launchWithChooser(intent);
            } else {
                launchWithChooser(intent);
            }
        });
    }

    /**
     * setPackage pins the intent to the Instagram app, so startActivity throws
     * ActivityNotFoundException when that app is absent. The catch then opens the web profile
     * through the chooser. The app URI carries the "_u/" path segment, and the web URI does not.
     */
    public static void openInstagram(String userName) {
        SugarActivity.instance.runOnUiThread(() -> {
            PackageManager manager = SugarActivity.instance.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://instagram.com/_u/" + userName));
            intent.setPackage("com.instagram.android");

            try {
                SugarActivity.instance.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                webIntent.setData(Uri.parse("http://instagram.com/" + userName));
                launchWithChooser(webIntent);
            }
        });
    }

    public static void openLink(final String url) {
        SugarActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                launchIntent(intent);
            }
        });
    }

    public static void pay(String id) {
        SugarActivity.instance.purchase(id);
    }

    /**
     * Runs on the caller's thread, and skips silently when no activity exists.
     */
    public static void performHapticFeedback() {
        final SugarActivity activity = SugarActivity.instance;
        if (activity != null) {
            activity.performHapticFeedback();
        }
    }

    public static void rateApp() {
        SugarActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Builds a market: URI from this app's package name. Because launchWithChooser
                // excludes this app's package, only store handlers can be chosen.
                intent.setData(Uri.parse("market://details?id=" + SugarActivity.instance.getPackageName()));
                launchIntent(intent);
            }
        });
    }

    /**
     * Returns null when the asset read fails with IOException, so callers must handle a null
     * array.
     */
    public static byte[] readZipEntry(String name, String entry) {
        try {
            return AssetZipReader.readZipEntry(SugarActivity.instance, name, entry);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void restorePurchase() {
        SugarActivity.instance.restorePurchases();
    }

    public static void revokeGdprConsent() {
        SugarActivity.instance.loadInterstitial();
    }

    /**
     * Passes all five arguments to onPurchaseUpdate unchanged and in the same order.
     */
    public static void scheduleNotification(int type, int id, String message, String content, boolean isInterstitial) {
        SugarActivity.instance.onPurchaseUpdate(type, id, message, content, isInterstitial);
    }

    public static void sendFeedback() {
        SugarActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // ACTION_SENDTO with a mailto URI restricts resolution to email handlers. The
                // subject line is the activity's version label.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:feedback@studio.example"));
                intent.putExtra(Intent.EXTRA_SUBJECT, SugarActivity.instance.getAppVersionLabel());
                launchIntent(intent);
            }
        });
    }

    /**
     * AnalyticsHelper receives the decimal string at once on the calling thread, for example 5
     * becomes "5". The activity's int setters run later on the UI thread.
     */
    public static void setUserProperty(final String name, final int value) {
        AnalyticsHelper.setUserProperty(name, Integer.toString(value));
        SugarActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SugarActivity.instance.setUserPropertyInt(name, value);
                SugarActivity.instance.logIntEvent(name, value);
            }
        });
    }

    /**
     * The per-type listener is looked up first, and getBridge is the fallback. When both are null,
     * the share request is dropped with no error.
     */
    public static void share(final int type, final String name, final String data, final String mime, final String ext) {
        SugarActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SugarBridge listener = SugarActivity.instance.getListener(type);
                if (listener == null)
                    listener = SugarActivity.instance.getBridge();
                if (listener != null) {
                    listener.share(type, name, data, mime, ext);
                }
            }
        });
    }

    public static void showAd(int type, String message) {
        SugarActivity.instance.showAdByPlacement(type, message);
    }

    public static void showAdDebugUI() {
        SugarActivity.instance.loadRewardAd();
    }

    public static void showBannerAd() {
        SugarActivity.instance.destroyBanner();
    }

    public static void showFirebaseInstallationToken() {
        SugarActivity.instance.runOnUiThread(() -> AnalyticsHelper.fetchAndShowToken(SugarActivity.instance));
    }

    public static void showNativeAd() {
        SugarActivity.instance.showRewardAd();
    }


    /**
     * The listener registered under key 1 handles sign-in. Without one, notifyFacebookSignIn is
     * called with four empty strings instead.
     */
    public static void signInFacebook() {
        SugarActivity.instance.runOnUiThread(() -> {
            SugarBridge listener = SugarActivity.instance.getListener(1);
            if (listener != null) {
                listener.signIn();
            } else {
                SugarActivity.instance.notifyFacebookSignIn("", "", "", "");
            }
        });
    }

    /**
     * Without a listener, this reports the same empty sign-in result that signInFacebook uses,
     * even though the request is a sign-out.
     */
    public static void signOutFacebook() {
        SugarActivity.instance.runOnUiThread(() -> {
            SugarBridge listener = SugarActivity.instance.getListener(1);
            if (listener != null) {
                listener.signOut();
            } else {
                SugarActivity.instance.notifyFacebookSignIn("", "", "", "");
            }
        });
    }

    public static void vibrate() {
        final SugarActivity activity = SugarActivity.instance;
        if (activity != null) {
            activity.vibrate();
        }
    }

    /**
     * Passes the duration and amplitude through unchanged, and does nothing when no activity
     * exists.
     */
    public static void vibrateOneShot(long ms, int amplitude) {
        final SugarActivity activity = SugarActivity.instance;
        if (activity != null) {
            activity.vibrateFor(ms, amplitude);
        }
    }

    public static native void onFacebookSignInRsp(String res, String name, String email, String pictUrl);

    public static native void openUrl(String url);

    public static native int getIapItemType(String id);

    public static native String[] getIapItems();

    public static native String getUserToken();

    public static native String getAdjustEventToken(String id);

    public static native boolean canShowOpenAd();

    /**
     * An empty or null params string leaves b null, and the event is logged without parameters. If
     * the JSON does not parse, b also stays null. If a later step throws, the keys already copied
     * are kept.
     */
    public static void onFirebaseEvent(String name, String params) {
        Bundle b = null;
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject obj = new JSONObject(params);
                b = new Bundle();
                Iterator<String> keys = obj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object val = obj.opt(key);
                    // Integer values go in as ints, while any other Number, such as a Long or
                    // Double, goes in as a double. Everything else goes in as its string form, and
                    // empty strings are skipped. For example, {"a":1,"b":2.5,"c":"x","d":""}
                    // yields an int a=1, a double b=2.5 and a string c="x", and d is omitted.
                    if (val instanceof Integer) {
                        b.putInt(key, (int) val);
                    } else if (val instanceof Number) {
                        b.putDouble(key, ((Number) val).doubleValue());
                    } else {
                        String str = obj.optString(key);
                        if (!TextUtils.isEmpty(str)) {
                            b.putString(key, str);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        AnalyticsHelper.logEventWithParams(name, b);
    }

    /**
     * These two are package-private, so only classes in com.teltano.sugar can call them.
     */
    static native void onPayResult(String productId, boolean success, int code);

    static native void onIapRestoreFinish();

    /**
     * The JSON is parsed on the UI thread. On a JSONException the event still goes out by name
     * only, through onDeepLink, which is the path the one-argument overload uses.
     */
    public static void onThinkingEvent(final String name, final String params) {
        final Activity activity = SugarActivity.instance;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject obj = new JSONObject(params);
                        SugarActivity.instance.logJsonEvent(name, obj);
                    } catch (JSONException e) {
                        Log.w("Sugar", "onThinkingEvent:" + e.getMessage());
                        SugarActivity.instance.onDeepLink(name);
                    }
                }
            });
        }
    }

    /**
     * AnalyticsHelper is updated immediately on the calling thread. The activity's setter and
     * event log run later on the UI thread.
     */
    public static void setUserProperty(final String name, final String value) {
        AnalyticsHelper.setUserProperty(name, value);
        SugarActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SugarActivity.instance.setUserProperty(name, value);
                SugarActivity.instance.logEvent(name, value);
            }
        });
    }

    /**
     * Collects a copy of the intent for each resolving activity outside this app and pins each
     * copy to its package. Nothing launches when no outside package resolves the intent or
     * resolveActivity returns null. Any exception is logged, not thrown.
     */
    private static void launchWithChooser(Intent intent) {
        try {
            List<Intent> intents = new ArrayList<Intent>();
            Set<String> packages = new HashSet<String>();
            final PackageManager manager = SugarActivity.instance.getPackageManager();
            for (ResolveInfo info : manager.queryIntentActivities(intent, 0)) {
                if (!info.activityInfo.packageName.equals(SugarActivity.instance.getPackageName())) {
                    Intent custom = new Intent(intent);
                    custom.setPackage(info.activityInfo.packageName);
                    packages.add(info.activityInfo.packageName);
                    intents.add(custom);
                }
            }
            ResolveInfo best = manager.resolveActivity(intent, 0);
            if (best != null && !packages.isEmpty()) {
                // A default handler from another package resolves as itself, so the plain intent
                // is launched directly. When there is no default, resolveActivity points at the
                // system resolver, whose package is not in the set. The code then builds a
                // chooser; for example, two browsers with no default give a chooser listing both.
                if (packages.contains(best.activityInfo.packageName)) {
                    SugarActivity.instance.startActivity(intent);
                } else {
                    // A non-empty package set means at least one intent was added, so remove(0)
                    // has an element. It becomes the chooser's main target, and the rest are
                    // passed as initial intents.
                    Intent chooser = Intent.createChooser(intents.remove(0), "");
                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[0]));
                    SugarActivity.instance.startActivity(chooser);
                }
            }
        } catch (Exception e) {
            Log.e("Sugars", "startActivity", e);
        }
    }

}
