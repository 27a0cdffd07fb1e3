/*
 * Stateless helpers for the app label, dp-to-pixel conversion, dumping a Bundle as JSON text and
 * building a readable device name.
 */
package com.teltano.sugar;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtils {
    public static CharSequence getAppName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
            // If the app's own package lookup fails, the method falls through to return an empty
            // label.
            return ai.loadLabel(pm);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static float dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // e.g. density 2.75 turns 16dp into 44px; the result is an unrounded float.
        return dp * displayMetrics.density;
    }

    public static String bundleToJson(Bundle params) {
        JSONObject jo = new JSONObject();
        // Expects a non-null Bundle. wrap converts arrays and collections to JSON types and
        // returns null for values it cannot wrap; put with null removes the key, so those keys are
        // dropped. Keys whose put throws, such as NaN doubles, are logged and skipped.
        for (String k : params.keySet()) {
            try {
                jo.put(k, JSONObject.wrap(params.get(k)));
            } catch (JSONException je) {
                Log.w("Sugar", "Failed to dump json:" + je);
            }
        }
        return jo.toString();
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Case-sensitive prefix test: manufacturer "maker" with model "Z10" gives "Maker Z10",
        // while a model already starting with "maker" is used alone.
        if (model.startsWith(manufacturer)) {
            return capitalizeWords(model);
        } else {
            return capitalizeWords(manufacturer) + " " + model;
        }
    }

    private static String capitalizeWords(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            // Uppercases the first letter at the start or after whitespace. Non-letters keep the
            // flag set, so "1st gen" becomes "1St Gen". Other letters are left as they are.
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }
        return phrase.toString();
    }

}
