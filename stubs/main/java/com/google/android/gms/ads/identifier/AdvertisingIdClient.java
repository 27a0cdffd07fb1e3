/*
 * Stand-in for Google Play services' advertising id client (needs Google Play services; not
 * rebuilt): the id is a UUID generated once for this device and kept in the context's
 * SharedPreferences. Ad tracking is limited while the system property "adid.limited" is "true".
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    private static final String PREFS_NAME = "advertising_id_stand_in";
    private static final String KEY_ID = "id";

    /**
     * Declares IOException like the real call, though nothing here throws it.
     */
    public static synchronized Info getAdvertisingIdInfo(Context context) throws IOException {
        // No main-thread check here, unlike the real call, which throws IllegalStateException on
        // the main thread.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ID, id).commit();
        }
        return new Info(id, "true".equals(System.getProperty("adid.limited")));
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
