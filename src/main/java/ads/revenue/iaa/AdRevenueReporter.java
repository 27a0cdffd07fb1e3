/*
 * Turns each paid ad impression into analytics events and keeps a per-day revenue total in shared
 * preferences. reportAdRevenue logs the impression, then passes its revenue as whole micros of USD
 * to accumulateIaaValue. That method adds it to the stored day total, restarting on a new calendar
 * day, and checks the total against four LTV tiers through trackTopPercentLtv. It also sends the
 * single impression to accumulateTroas for batched reporting. Tier flags persist as JSON, so each
 * tier fires once until a new day clears them.
 */
package ads.revenue.iaa;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import ads.max.bridge.AdSdkManager;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdk;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AdRevenueReporter {
    /**
     * Called once per impression. The country code comes from the AppLovin configuration for the
     * context held by AdSdkManager. Revenue is scaled to micros and back, so the logged value is
     * the USD revenue.
     */
    public static void reportAdRevenue(MaxAd maxAd) {
        // Revenue in micros
        double revenue = maxAd.getRevenue() * 1000000.0d;
        String countryCode = AppLovinSdk.getInstance(AdSdkManager.getInstance().getContext()).getConfiguration().getCountryCode();
        String adUnitId = maxAd.getAdUnitId();
        String networkName = maxAd.getNetworkName();
        String networkPlacement = maxAd.getNetworkPlacement();
        String creativeId = maxAd.getCreativeId();
        String placement = maxAd.getPlacement();
        MaxAdFormat format = maxAd.getFormat();
        Bundle bundle = new Bundle();
        bundle.putString("adUnitIdentifier", adUnitId);
        bundle.putString("networkName", networkName);
        bundle.putString("networkPlacement", networkPlacement);
        bundle.putString("creativeIdentifier", creativeId);
        bundle.putString("placement", placement);
        double revenueUsd = revenue / 1000000.0d;
        bundle.putDouble("value", revenueUsd);
        bundle.putDouble("revenue", revenueUsd);
        bundle.putString("adformat", format.getDisplayName());
        bundle.putString("country", countryCode);
        bundle.putString("ad_platform", "MAX");
        bundle.putString("currency", "USD");
        RevenueEventLogger.logEvent("Ad_Impression_Revenue", bundle);
        // The cast truncates fractional micros: a revenue of 0.0012345678 USD becomes 1234.5678
        // micros and is accumulated as 1234.
        accumulateIaaValue(AdSdkManager.getInstance().getContext(), (long) revenue);
    }

    /**
     * Takes the day total in micros. Tiers are checked lowest first, so an impression that pushes
     * the total past several thresholds fires each of them in turn, all sharing one bundle.
     */
    private static void trackTopPercentLtv(Context context, long iaaValue) {
        // Thresholds in USD: top10, top20, top30, top40
        double[] thresholds = RevenueEventLogger.getLtvThresholds();
        double top10Threshold = 0.4d;
        double top20Threshold = 0.3d;
        double top30Threshold = 0.2d;
        double top40Threshold = 0.1d;
        // Supplied thresholds replace the defaults only when there are at least four values; a
        // zero threshold disables its tier.
        if (thresholds != null && thresholds.length >= 4) {
            top10Threshold = thresholds[0];
            top20Threshold = thresholds[1];
            top30Threshold = thresholds[2];
            top40Threshold = thresholds[3];
        }
        if (iaaValue > 0) {
            IaaValueLtv ltvState = loadLtvState(context);
            Bundle bundle = new Bundle();
            double value = iaaValue;
            double valueUsd = value / 1000000.0d;
            bundle.putDouble("Ad_User_Revenue", valueUsd);
            bundle.putDouble("value", valueUsd);
            bundle.putString("currency", "USD");
            // Example with the default thresholds: a day total of 250000 micros (0.25 USD) exceeds
            // 100000 and 200000, so Top40 and Top30 fire and their flags are cleared and saved.
            // Top20 and Top10 wait for a total above 300000 and 400000.
            if (top40Threshold != 0.0d && value > top40Threshold * 1000000.0d && ltvState.isTop40()) {
                RevenueEventLogger.logEvent("AdLTV_OneDay_Top40Percent", bundle);
                ltvState.setTop40(false);
                saveLtvState(context, ltvState);
            }
            if (top30Threshold != 0.0d && value > top30Threshold * 1000000.0d && ltvState.isTop30()) {
                RevenueEventLogger.logEvent("AdLTV_OneDay_Top30Percent", bundle);
                ltvState.setTop30(false);
                saveLtvState(context, ltvState);
            }
            if (top20Threshold != 0.0d && value > top20Threshold * 1000000.0d && ltvState.isTop20()) {
                RevenueEventLogger.logEvent("AdLTV_OneDay_Top20Percent", bundle);
                ltvState.setTop20(false);
                saveLtvState(context, ltvState);
            }
            if (top10Threshold != 0.0d && value > top10Threshold * 1000000.0d && ltvState.isTop10()) {
                RevenueEventLogger.logEvent("AdLTV_OneDay_Top10Percent", bundle);
                ltvState.setTop10(false);
                saveLtvState(context, ltvState);
            }
        }
    }

    /**
     * On a new day the tier flags are deleted and the total restarts from this impression. The new
     * total is saved before trackTopPercentLtv runs, so the tiers see fresh state.
     */
    private static void accumulateIaaValue(Context context, long iaaValue) {
        long targetIaaValue = Long.MAX_VALUE;
        long currentDayIaaValue = getLongPref(context, "pref_iaa_value", 0L);
        AppLog.logDebug("MaxAds", " currentDayIaaValue " + currentDayIaaValue + " iaaValue " + iaaValue);
        if (isSameDayAsLastLaunch(context)) {
            // Saturate at Long.MAX_VALUE instead of overflowing
            if (Long.MAX_VALUE - currentDayIaaValue >= iaaValue) {
                targetIaaValue = iaaValue + currentDayIaaValue;
            }
        } else {
            saveLtvState(context, null);
            targetIaaValue = iaaValue;
        }
        AppLog.logDebug("MaxAds", " targetIaaValue " + (targetIaaValue / 1000000.0d));
        putLongPref(context, "pref_iaa_value", targetIaaValue);
        trackTopPercentLtv(context, targetIaaValue);
        // tROAS batching gets only this impression's micros, not the day total.
        accumulateTroas(context, iaaValue);
    }

    private static IaaValueLtv loadLtvState(Context context) {
        try {
            // An empty stored string makes Gson return null, and unreadable JSON throws; both fall
            // back to a fresh state with every tier enabled.
            IaaValueLtv iaaValueLtv = new Gson().fromJson(getStringPref(context, "pref_iaa_ltv_value", ""), IaaValueLtv.class);
            return iaaValueLtv == null ? new IaaValueLtv() : iaaValueLtv;
        } catch (Exception e) {
            return new IaaValueLtv();
        }
    }

    /**
     * Passing null deletes the stored flags, which loadLtvState then reads back as all tiers
     * enabled.
     */
    private static void saveLtvState(Context context, IaaValueLtv iaaValueLtv) {
        if (iaaValueLtv != null) {
            putStringPref(context, "pref_iaa_ltv_value", new Gson().toJson(iaaValueLtv));
        } else {
            removePref(context, "pref_iaa_ltv_value");
        }
    }

    /**
     * Returns true on the first call and records the current time. After that, the stored time
     * changes only when a different day is found, so each check compares against the first time
     * seen on the current day. A parse failure returns false, which makes the caller start a new
     * day.
     */
    private static boolean isSameDayAsLastLaunch(Context context) {
        long currentTimeMillis = System.currentTimeMillis();
        long lastTime = getLongPref(context, "pref_iaa_last_time", -1L);
        if (lastTime == -1) {
            putLongPref(context, "pref_iaa_last_time", currentTimeMillis);
            return true;
        }
        try {
            // Formatting and re-parsing strips the time of day, in the device's default time zone,
            // before year, month and day are compared.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date lastDate = simpleDateFormat.parse(simpleDateFormat.format(new Date(lastTime)));
            Calendar lastCalendar = Calendar.getInstance();
            lastCalendar.setTime(lastDate);
            Date today = simpleDateFormat.parse(simpleDateFormat.format(new Date()));
            Calendar todayCalendar = Calendar.getInstance();
            todayCalendar.setTime(today);
            if (todayCalendar.get(Calendar.YEAR) == lastCalendar.get(Calendar.YEAR) && todayCalendar.get(Calendar.MONTH) == lastCalendar.get(Calendar.MONTH) && todayCalendar.get(Calendar.DAY_OF_MONTH) == lastCalendar.get(Calendar.DAY_OF_MONTH)) {
                return true;
            }
            putLongPref(context, "pref_iaa_last_time", currentTimeMillis);
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * All helpers except accumulateTroas use the private "MavlADSDK_sp" store; their writes go
     * through apply(), which commits asynchronously.
     */
    private static long getLongPref(Context context, String key, long defaultValue) {
        return context.getSharedPreferences("MavlADSDK_sp", Context.MODE_PRIVATE).getLong(key, defaultValue);
    }

    private static String getStringPref(Context context, String key, String defaultValue) {
        return context.getSharedPreferences("MavlADSDK_sp", Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    private static void removePref(Context context, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences("MavlADSDK_sp", Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * Uses the app's default preferences, not "MavlADSDK_sp". Small amounts are cached as a float
     * and reported once the sum reaches 0.01 USD. With 0.006 cached and an impression of 5000
     * micros, the total of 0.011 is reported and the cache is reset to zero. Otherwise the sum is
     * stored for the next impression.
     */
    private static void accumulateTroas(Context context, long iaaValue) {
        double valueUsd = iaaValue / 1000000.0d;
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        double cached = defaultSharedPreferences.getFloat("pref_TaichiTroasCache", 0.0f);
        float total = (float) (cached + valueUsd);
        if (total >= 0.01d) {
            reportTotalAdsRevenue(total);
            defaultSharedPreferences.edit().putFloat("pref_TaichiTroasCache", 0.0f).apply();
            return;
        }
        defaultSharedPreferences.edit().putFloat("pref_TaichiTroasCache", total).apply();
    }

    private static void reportTotalAdsRevenue(double revenue) {
        Bundle bundle = new Bundle();
        bundle.putDouble("value", revenue);
        bundle.putDouble("revenue", revenue);
        bundle.putString("currency", "USD");
        RevenueEventLogger.logEvent("Total_Ads_Revenue_001", bundle);
    }

    private static void putLongPref(Context context, String key, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("MavlADSDK_sp", Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    private static void putStringPref(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("MavlADSDK_sp", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }
}
