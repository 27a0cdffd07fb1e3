/*
 * Wraps Firebase Analytics and Firebase Installations, resolving the Application through
 * ApplicationHolder and doing nothing while it is unset. Event logging and the instance-id lookup
 * swallow failures. fetchAndShowToken gets an installation token asynchronously, then moves to the
 * UI thread to show either a failure toast or a dialog whose button copies the token.
 */
package com.teltano.sugar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.installations.FirebaseInstallations;

public class AnalyticsHelper {
    public static void logEvent(String name) {
        // A null Bundle logs the event with no parameters.
        logEventWithParams(name, null);
    }

    public static String getAppInstanceId() {
        try {
            Application application = ApplicationHolder.getApplication();
            if (application == null) {
                return "";
            }
            Task<String> task = FirebaseAnalytics.getInstance(application).getAppInstanceId();
            // Blocks the calling thread; Tasks.await throws on the main thread, and the catch
            // turns that into an empty result.
            Tasks.await(task);
            return task.getResult();
        } catch (Exception e) {
        }
        // An empty string covers a missing application, a failed task or an interrupted wait.
        return "";
    }

    public static void logEventWithParams(String name, Bundle params) {
        try {
            Application application = ApplicationHolder.getApplication();
            if (application == null) {
                return;
            }
            FirebaseAnalytics.getInstance(application).logEvent(name, params);
        } catch (Exception e) {
            Log.w("Stats", "error : " + e.getMessage());
        }
    }

    public static void setUserProperty(String name, String value) {
        // Unlike event logging, exceptions from Firebase here reach the caller.
        Application application = ApplicationHolder.getApplication();
        if (application == null) {
            return;
        }
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(application);
        analytics.setUserProperty(name, value);
    }

    /**
     * Fetch the installation token and show it in a dialog.
     */
    static void fetchAndShowToken(Activity activity) {
        // forceRefresh true asks for a new token rather than a cached one; the completion listener
        // may run off the UI thread, so the toast and dialog are posted with runOnUiThread.
        FirebaseInstallations.getInstance().getToken(true).addOnCompleteListener((task) ->
                activity.runOnUiThread(() -> {
                    if (!task.isSuccessful() || task.getResult() == null) {
                        Toast.makeText(activity, "Failed to fetch token", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    showTokenDialog(activity, task.getResult().getToken());
                }));
    }

    private static void showTokenDialog(Activity activity, String token) {
        new AlertDialog.Builder(activity)
                .setMessage(token)
                .setPositiveButton("COPY", (dialog, _ignored) -> {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the raw token as plain text under the clip label "token".
                    clipboard.setPrimaryClip(ClipData.newPlainText("token", token));
                })
                .show();
    }
}
