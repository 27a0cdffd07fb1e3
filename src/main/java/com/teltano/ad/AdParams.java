/*
 * Copies a string-to-string map into a Bundle when constructed and answers lookups from that
 * Bundle, with getInt parsing the stored text as a decimal integer.
 */
package com.teltano.ad;

import android.os.Bundle;

import java.util.Map;

public class AdParams {

    private Bundle bundle;

    public AdParams(Map<String, String> data) {
        bundle = new Bundle();
        for (java.util.Map.Entry<String, String> entry : data.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Parses the string stored under the key; a missing key gives 0.
     */
    public int getInt(String key) {
        String value = bundle.getString(key);
        // A value that is present but not a decimal integer, such as "12px", makes
        // Integer.parseInt throw NumberFormatException instead of returning 0.
        return value == null ? 0 : Integer.parseInt(value);
    }

    public String getString(String key) {
        return bundle.getString(key);
    }
}
