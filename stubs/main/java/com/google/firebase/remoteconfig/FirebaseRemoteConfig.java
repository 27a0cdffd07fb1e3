/*
 * Stand-in for Firebase Remote Config (needs Google's servers; not rebuilt): nothing is fetched.
 * The values are the defaults last given to setDefaultsAsync; a missing key reads as 0 or "", as
 * does a value that does not parse as the number asked for.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private Map<String, String> values = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        // No FirebaseApp is needed here; the real getInstance throws IllegalStateException when
        // the default app is not initialized.
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * Replaces all values with these, each kept as its string form; null values are left out.
     */
    public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        Map<String, String> newValues = new HashMap<>();
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            if (entry.getValue() != null) {
                newValues.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        synchronized (this) {
            values = newValues;
        }
        return Tasks.forResult(null);
    }

    public synchronized String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
