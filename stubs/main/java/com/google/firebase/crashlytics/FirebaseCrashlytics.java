/*
 * Stand-in for Firebase Crashlytics (needs Google's servers; not rebuilt): no crash reports are
 * made. It keeps the custom keys it is given.
 */
package com.google.firebase.crashlytics;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseCrashlytics {
    private static FirebaseCrashlytics instance;

    private final Map<String, String> customKeys = new HashMap<>();

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public synchronized void setCustomKey(String key, String value) {
        // No cap here; real Crashlytics keeps at most 64 keys.
        customKeys.put(key, value);
    }

    /** Read-back: the custom keys set so far. */
    public synchronized Map<String, String> getCustomKeys() {
        return new HashMap<>(customKeys);
    }
}
