/*
 * Sends ad revenue and named events to Adjust; trackEvent maps an event name to an Adjust token
 * and splits a Bundle into revenue plus callback parameters.
 */
package com.teltano.sugar;

import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustEvent;

public class AdjustTracker {
    public static void trackAdRevenue(double value, String network, String unit, String placement) {
        // Revenue is always reported in USD under this fixed source string, whatever network is
        // passed.
        AdjustAdRevenue adRevenue = new AdjustAdRevenue("applovin_max_sdk");
        adRevenue.setRevenue(value, "USD");
        adRevenue.setAdRevenueNetwork(network);
        adRevenue.setAdRevenueUnit(unit);
        adRevenue.setAdRevenuePlacement(placement);
        Adjust.trackAdRevenue(adRevenue);
    }

    public static void trackEvent(String eventName, Bundle params) {
        String token = Sugar.getAdjustEventToken(eventName);
        // Names with no mapped token are dropped without sending anything.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        AdjustEvent event = new AdjustEvent(token);
        boolean shouldTrackRevenue = false;
        if (params != null) {
            // Revenue is set only when both keys exist; Bundle.getDouble yields 0.0 if "value" is
            // stored as another type.
            if (params.containsKey("value") && params.containsKey("currency")) {
                shouldTrackRevenue = true;
                event.setRevenue(params.getDouble("value"), params.getString("currency"));
            }
            for (String k : params.keySet()) {
                // e.g. {value=1.99, currency=USD, level=3} gives revenue 1.99 USD and the single
                // callback parameter level="3".
                if (shouldTrackRevenue && ("value".equals(k) || "currency".equals(k))) {
                    continue;
                }
                Object value = params.get(k);
                // Concatenation turns null into the text "null", so only empty strings are skipped
                // below.
                String stringEventValue = value + "";
                if (!TextUtils.isEmpty(stringEventValue)) {
                    event.addCallbackParameter(k, stringEventValue);
                }
            }
        }
        Adjust.trackEvent(event);
    }
}
