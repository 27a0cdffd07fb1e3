package ads.revenue.iaa;

import android.util.Log;

/**
 * Gate for all SDK logging. The flag starts false, so both methods print nothing while it stays
 * false.
 */
public class AppLog {
    private static boolean enabled;

    /**
     * Logs a message at info level with the "AdSdkLog" tag.
     * Logging is only performed if logging is enabled.
     *
     * @param message the message to log
     */
    public static void logInfo(String message) {
        if (enabled) {
            Log.i("AdSdkLog", message);
        }
    }

    /**
     * Logs a message at debug level with the specified tag.
     * Logging is only performed if logging is enabled.
     *
     * @param tag     the log tag
     * @param message the message to log
     */
    public static void logDebug(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }
}
