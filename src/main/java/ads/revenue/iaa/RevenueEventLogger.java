/*
 * Builds a Bundle of ad lifecycle details for each event and routes it through logEvent. Every
 * public logAd method starts from createBundle, which puts the format, the unit id and an optional
 * placement. When AdSdkManager holds a Context, it also adds the app version, a network score and
 * the connection state. Each method then adds its own fields, mostly skipping null strings and
 * negative counts or latencies. logEvent writes a text dump through AppLog and forwards the event
 * to the registered MaxEventCallback only when the callback's log level opens an AdEventGroups
 * list that contains the key. All members are static, so nothing is kept between calls.
 */
package ads.revenue.iaa;

import static android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT;
import static android.telephony.TelephonyManager.NETWORK_TYPE_CDMA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EDGE;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EHRPD;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B;
import static android.telephony.TelephonyManager.NETWORK_TYPE_GPRS;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSPAP;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_IDEN;
import static android.telephony.TelephonyManager.NETWORK_TYPE_LTE;
import static android.telephony.TelephonyManager.NETWORK_TYPE_NR;
import static android.telephony.TelephonyManager.NETWORK_TYPE_UMTS;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ads.max.bridge.AdSdkManager;
import ads.max.bridge.MaxEventCallback;
import app.ads.events.AdEventGroups;

public class RevenueEventLogger {

    /**
     * Event keys passed to logEvent. A key reaches the callback only if it appears in an
     * AdEventGroups list that the current log level opens, so renaming one here without updating
     * those lists silences it.
     */
    public static final String AD_REQUEST_EVENT = "Ad_Request";
    public static final String AD_LOADED_EVENT = "Ad_Loaded";
    public static final String AD_FAILED_EVENT = "Ad_Failed";
    public static final String AD_SHOWING_EVENT = "Ad_Showing";
    public static final String AD_SHOW_EVENT = "Ad_Show";
    public static final String AD_IMPRESSION_EVENT = "Ad_Impression";
    public static final String AD_SHOW_FAILED_EVENT = "Ad_Show_Failed";
    public static final String AD_CLICK_EVENT = "Ad_Click";
    public static final String AD_CLOSE_EVENT = "Ad_Close";
    public static final String AD_GOTTEN_CREDIT_EVENT = "Ad_GottenCredit";

    /**
     * Returns the revenue values supplied by the registered MaxEventCallback, or null while
     * AdSdkManager has no callback, so callers must handle null.
     */
    @Nullable
    public static double[] getLtvThresholds() {
        MaxEventCallback callback = AdSdkManager.getInstance().getCallback();
        if (callback == null) return null;

        return callback.getRevenueValues();
    }

    /**
     * Ad_Request carries only the shared fields that createBundle puts.
     */
    public static void logAdRequest(String adFormat, @NonNull String adUnitId,
                                    @Nullable String placement) {
        logEvent(AD_REQUEST_EVENT, createBundle(adFormat, adUnitId, placement));
    }

    /**
     * 播放
     */
    public static void logAdShowing(String adFormat, @NonNull String adUnitId,
                                    @Nullable String placement) {
        // Like Ad_Request, this event carries only the shared createBundle fields.
        logEvent(AD_SHOWING_EVENT, createBundle(adFormat, adUnitId, placement));
    }

    // 获取应用版本
    @Nullable
    private static String getAppVersion(Context context) {
        // Stays null when the lookup throws NameNotFoundException or versionName is null;
        // createBundle then stores a null Version, which logEvent's text dump skips.
        String version = null;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return version;
    }

    // 获取 VPN 状态
    private static int getVpnScore(Context context) {
        // Adds 10 to the network code when a VPN is detected, otherwise 0, so any network code of
        // 10 or more means a VPN was seen.
        return hasVpn(context) ? 10 : 0;
    }

    //判断是否使用  VPN 网络
    private static boolean hasVpn(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // On API 23 and later the active network's capabilities decide directly. When they are
        // null, as with no active network, or on older releases, the code falls through to the
        // interface scan.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            if (capabilities != null) {
                return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
            }
        }
        // Fallback that collects the names of interfaces that are up and reports a VPN only if one
        // is named tun0. Any exception during the scan is swallowed and keeps the names gathered
        // so far, so a failed scan gives false unless tun0 was already seen.
        List<String> networks = new ArrayList<>();
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.isUp()) networks.add(networkInterface.getName());
            }
        } catch (Exception ignored) {
        }
        return networks.contains("tun0");
    }

    // 判断是否连接 wifi
    private static boolean isWifiConnected(Context context) {
        // Uses the deprecated NetworkInfo API. The result is true only when an active network
        // exists, is connected and has type TYPE_WIFI; no active network gives false.
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();

        //noinspection deprecation
        return (info != null && info.isConnected() && (info.getType() == ConnectivityManager.TYPE_WIFI));
    }

    /**
     * Dumps every non-null param as a key:value line through AppLog, which prints only when
     * enabled. It then decides whether to forward the event to the callback.
     */
    static void logEvent(String key, Bundle params) {
        StringBuilder b = new StringBuilder();
        if (params != null) {
            for (String k : params.keySet()) {
                Object value = params.get(k);
                if (value == null) continue;
                b.append("\n").append(k).append(":").append(value.toString());
            }
        }

        AppLog.logInfo("key:" + key + " params:\n" + b.toString());

        MaxEventCallback callback = AdSdkManager.getInstance().getCallback();
        // With no callback, or at log level 0, nothing is forwarded, though the AppLog dump above
        // has already run.
        if (callback == null || callback.getLogLevel() == 0) return;

        int logLevel = callback.getLogLevel();

        // Level n checks groups 1 through n in order, forwards on the first group that lists the
        // key and returns, so a key listed in several groups is sent once. Example: at level 2, a
        // key listed only in group 3 fails both checks and is dropped; at level 3 it is forwarded.
        // A negative level opens no group.
        if (logLevel >= 1) {
            List<String> strings = AdEventGroups.eventGroups.get(1);
            if (strings != null && strings.contains(key)) {
                callback.onEvent(key, params);
                return;
            }
        }

        if (logLevel >= 2) {
            List<String> strings = AdEventGroups.eventGroups.get(2);
            if (strings != null && strings.contains(key)) {
                callback.onEvent(key, params);
                return;
            }
        }

        if (logLevel >= 3) {
            List<String> strings = AdEventGroups.eventGroups.get(3);
            if (strings != null && strings.contains(key)) {
                callback.onEvent(key, params);
                return;
            }
        }
    }

    /**
     * Ad_Loaded always carries LoadedDuration and Revenue. Size, NetworkName, WaterfallName and
     * CreativeId appear only when non-null. NetworkResponses and LatencyMillis appear only when
     * zero or more, so the -1 that callers pass when no waterfall info exists leaves them out.
     */
    public static void logAdLoaded(String adFormat, @NonNull String adUnitId,
                                   @Nullable String placement, long loadedDuration,
                                   @Nullable String size,
                                   @Nullable String networkName,
                                   @Nullable String waterfallName,
                                   int networkResponseCount,
                                   long latencyMillis,
                                   @Nullable String creativeId,
                                   double revenue) {
        Bundle params = createBundle(adFormat, adUnitId, placement);

        params.putLong("LoadedDuration", loadedDuration);
        if (size != null) {
            params.putString("Size", size);
        }
        if (networkName != null) {
            params.putString("NetworkName", networkName);
        }
        if (waterfallName != null) {
            params.putString("WaterfallName", waterfallName);
        }
        if (networkResponseCount >= 0) {
            params.putInt("NetworkResponses", networkResponseCount);
        }
        if (latencyMillis >= 0) {
            params.putLong("LatencyMillis", latencyMillis);
        }
        if (creativeId != null) {
            params.putString("CreativeId", creativeId);
        }
        params.putDouble("Revenue", revenue);
        logEvent(AD_LOADED_EVENT, params);
    }

    /**
     * Unlike the other methods, Error is put even when null, which leaves the key present with a
     * null value. The load duration is stored under FailedDuration.
     */
    public static void logAdFailed(String adFormat, @NonNull String adUnitId, @Nullable String placement, @Nullable String error, long loadedDuration) {
        Bundle params = createBundle(adFormat, adUnitId, placement);
        params.putString("Error", error);
        params.putLong("FailedDuration", loadedDuration);
        logEvent(AD_FAILED_EVENT, params);
    }

    /**
     * limitation 不可空代表 show 失败的原因，没有就是成功
     */
    public static void logAdShow(String adFormat, @NonNull String adUnitId, @Nullable String placement,
                                 @Nullable String limitation) {
        Bundle params = createBundle(adFormat, adUnitId, placement);
        // RewardedAdapter.logShowState calls this method. AppLovinRewarded passes the limitation
        // sdk-Ad Not Ready when no ad is ready, and null when the show goes ahead.
        if (limitation != null) {
            params.putString("Limitation", limitation);
        }
        logEvent(AD_SHOW_EVENT, params);
    }

    /**
     * Ad_Impression follows the same optional-field rules as logAdLoaded but has no
     * LoadedDuration; Revenue is always present.
     */
    public static void logAdImpression(String adFormat, @NonNull String adUnitId, @Nullable String placement,
                                       @Nullable String size,
                                       @Nullable String networkName,
                                       @Nullable String waterfallName,
                                       int networkResponseCount,
                                       long latencyMillis,
                                       @Nullable String creativeId,
                                       double revenue) {
        Bundle params = createBundle(adFormat, adUnitId, placement);

        if (size != null) {
            params.putString("Size", size);
        }

        if (networkName != null) {
            params.putString("NetworkName", networkName);
        }
        if (waterfallName != null) {
            params.putString("WaterfallName", waterfallName);
        }
        if (networkResponseCount >= 0) {
            params.putInt("NetworkResponses", networkResponseCount);
        }
        if (latencyMillis >= 0) {
            params.putLong("LatencyMillis", latencyMillis);
        }
        if (creativeId != null) {
            params.putString("CreativeId", creativeId);
        }

        params.putDouble("Revenue", revenue);
        logEvent(AD_IMPRESSION_EVENT, params);
    }

    /**
     * Sums the VPN score (0 or 10) and the network type score (0 to 6), giving 0 to 16. Example: a
     * VPN over Wi-Fi gives 10 + 5 = 15, LTE without a VPN gives 0 + 3 = 3, and no connection with
     * tun0 up gives 10 + 0 = 10.
     */
    private static int getNetworkCode(Context context) {
        int score = 0;

        // VPN Extra score
        score += getVpnScore(context);

        // Capabilities Score
        score += getNetworkTypeScore(context);

        return score;
    }

    /**
     * Maps the connection to one code: 0 for none, 5 for Wi-Fi, 4 for NR, 3 for LTE, 2 for the 3G
     * types and 1 for the 2G types. The code is 6 when READ_PHONE_STATE is not granted and for any
     * cellular type not listed. Because the checks run in this order, Wi-Fi wins over cellular,
     * and an offline device scores 0 even without the permission.
     */
    private static int getNetworkTypeScore(Context context) {
        // NONE
        if (getConnectionState(context) == 0) return 0;

        // WiFi
        if (isWifiConnected(context)) return 5;

        // no permission. assumption
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            return 6;

        // Cellular network
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // This point is reached only after the permission check above, so getNetworkType is called
        // only when READ_PHONE_STATE is granted.
        switch (telephonyManager.getNetworkType()) {
            case NETWORK_TYPE_NR:
                return 4;

            case NETWORK_TYPE_GPRS:
            case NETWORK_TYPE_EDGE:
            case NETWORK_TYPE_CDMA:
            case NETWORK_TYPE_1xRTT:
            case NETWORK_TYPE_IDEN:
                return 1;   // 2G

            case NETWORK_TYPE_UMTS:
            case NETWORK_TYPE_HSDPA:
            case NETWORK_TYPE_HSUPA:
            case NETWORK_TYPE_HSPA:
            case NETWORK_TYPE_EVDO_0:
            case NETWORK_TYPE_EVDO_A:
            case NETWORK_TYPE_EVDO_B:
            case NETWORK_TYPE_EHRPD:
            case NETWORK_TYPE_HSPAP:
                return 2;    // 3G

            case NETWORK_TYPE_LTE:
                return 3;   // 4G
        }
        // Default: assumption
        return 6;
    }

    /**
     * Builds the fields shared by every event. Each call queries the package and connectivity
     * services again, so the values reflect the state at the time of the event.
     */
    @NonNull
    private static Bundle createBundle(String adFormat, @NonNull String adUnitId,
                                       @Nullable String placement) {
        Bundle params = new Bundle();
        params.putString("AdFormat", adFormat);
        params.putString("AdUnitId", adUnitId);
        if (placement != null) {
            params.putString("Placement", placement);
        }

        // Without a Context, the Version, NetworkType and NetworkState keys are absent rather than
        // zero.
        Context context = AdSdkManager.getInstance().getContext();
        if (context != null) {
            String version = getAppVersion(context);
            int networkCode = getNetworkCode(context);
            int networkState = getConnectionState(context);

            params.putString("Version", version);
            // NetworkType holds the combined code from getNetworkCode, not a raw telephony type.
            // NetworkState is the 0 or 1 from getConnectionState.
            params.putInt("NetworkType", networkCode);
            params.putInt("NetworkState", networkState);
        }
        return params;
    }

    /**
     * Ad_Show_Failed has no Revenue or LatencyMillis, and Error is added only when non-null. The
     * duration goes under FailedDuration, the same key that Ad_Failed uses.
     */
    public static void logAdShowFailed(String adFormat, @NonNull String adUnitId,
                                       @Nullable String placement,
                                       @Nullable String size,
                                       @Nullable String networkName,
                                       @Nullable String waterfallName,
                                       int networkResponseCount,
                                       @Nullable String creativeId,
                                       @Nullable String error,
                                       long showingDuration) {
        Bundle params = createBundle(adFormat, adUnitId, placement);

        if (size != null) {
            params.putString("Size", size);
        }
        if (networkName != null) {
            params.putString("NetworkName", networkName);
        }
        if (waterfallName != null) {
            params.putString("WaterfallName", waterfallName);
        }
        if (networkResponseCount >= 0) {
            params.putInt("NetworkResponses", networkResponseCount);
        }
        if (creativeId != null) {
            params.putString("CreativeId", creativeId);
        }
        if (error != null) {
            params.putString("Error", error);
        }
        params.putLong("FailedDuration", showingDuration);
        logEvent(AD_SHOW_FAILED_EVENT, params);
    }

    /**
     * Ad_Click carries Revenue but no latency; its optional fields follow the same null and
     * negative rules as logAdLoaded.
     */
    public static void logAdClick(String adFormat, @NonNull String adUnitId,
                                  @Nullable String placement,
                                  @Nullable String size,
                                  @Nullable String networkName,
                                  @Nullable String waterfallName,
                                  int networkResponseCount,
                                  @Nullable String creativeId,
                                  double revenue) {
        Bundle params = createBundle(adFormat, adUnitId, placement);

        if (size != null) {
            params.putString("Size", size);
        }

        if (networkName != null) {
            params.putString("NetworkName", networkName);
        }
        if (waterfallName != null) {
            params.putString("WaterfallName", waterfallName);
        }
        if (networkResponseCount >= 0) {
            params.putInt("NetworkResponses", networkResponseCount);
        }
        if (creativeId != null) {
            params.putString("CreativeId", creativeId);
        }

        params.putDouble("Revenue", revenue);
        logEvent(AD_CLICK_EVENT, params);
    }

    /**
     * Ad_Close is the only event that carries both LatencyMillis and ShowingDuration.
     */
    public static void logAdClose(String adFormat, @NonNull String adUnitId, @Nullable String placement,
                                  @Nullable String size,
                                  @Nullable String networkName,
                                  @Nullable String waterfallName,
                                  int networkResponseCount,
                                  long latencyMillis,
                                  @Nullable String creativeId,
                                  double revenue,
                                  long showingDuration) {
        Bundle params = createBundle(adFormat, adUnitId, placement);

        if (size != null) {
            params.putString("Size", size);
        }
        if (networkName != null) {
            params.putString("NetworkName", networkName);
        }
        if (waterfallName != null) {
            params.putString("WaterfallName", waterfallName);
        }
        if (networkResponseCount >= 0) {
            params.putInt("NetworkResponses", networkResponseCount);
        }
        if (latencyMillis >= 0) {
            params.putLong("LatencyMillis", latencyMillis);
        }
        if (creativeId != null) {
            params.putString("CreativeId", creativeId);
        }

        params.putDouble("Revenue", revenue);
        // ShowingDuration is widened from long and stored with putDouble, so readers must fetch it
        // as a double, unlike FailedDuration, which is a long.
        params.putDouble("ShowingDuration", showingDuration);

        logEvent(AD_CLOSE_EVENT, params);
    }

    /**
     * Ad_GottenCredit carries Revenue but no latency. RewardedAdapter.onCredited passes null for
     * size, so Size is absent on the events it logs.
     */
    public static void logAdGottenCredit(String adFormat, @NonNull String adUnitId, @Nullable String placement,
                                         @Nullable String size,
                                         @Nullable String networkName,
                                         @Nullable String waterfallName,
                                         int networkResponseCount,
                                         @Nullable String creativeId,
                                         double revenue) {
        Bundle params = createBundle(adFormat, adUnitId, placement);

        if (size != null) {
            params.putString("Size", size);
        }
        if (networkName != null) {
            params.putString("NetworkName", networkName);
        }
        if (waterfallName != null) {
            params.putString("WaterfallName", waterfallName);
        }
        if (networkResponseCount >= 0) {
            params.putInt("NetworkResponses", networkResponseCount);
        }

        if (creativeId != null) {
            params.putString("CreativeId", creativeId);
        }

        params.putDouble("Revenue", revenue);
        logEvent(AD_GOTTEN_CREDIT_EVENT, params);
    }

    /**
     * Returns 1 when an active network exists and reports connected, otherwise 0.
     * getNetworkTypeScore calls it too, so one event queries the connectivity service more than
     * once.
     */
    private static int getConnectionState(Context context) {
        NetworkInfo active = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return (active != null && active.isConnected()) ? 1 : 0;
    }

}
