package com.teltano.ad;

import android.os.Bundle;

import java.util.Map;

/**
 * Every value is stored as a string in the Bundle.
 */
public class AdParams {

    private Bundle bundle;

    public AdParams(Map<String, String> data) {
        bundle = new Bundle();
        for (java.util.Map.Entry<String, String> entry : data.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Values were stored as strings, so Bundle.getInt finds no int under the key and gives back 0.
     */
    public int getInt(String key) {
        return bundle.getInt(key);
    }

    public String getString(String key) {
        return bundle.getString(key);
    }
}
