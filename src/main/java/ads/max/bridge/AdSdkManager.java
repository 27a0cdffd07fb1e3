/*
 * Process-wide singleton that starts the AppLovin SDK with MAX mediation and reports completion to
 * listeners. Listeners given before completion are queued and run once from the SDK's completion
 * callback, while later calls run theirs right away. The completion callback also turns the SDK's
 * consent dialog state into an ApplicabilityHolder, so getConsentFlow returns null until then. The
 * other methods pass consent, mute and debugger requests to the SDK, or hold an event callback for
 * other code.
 */
package ads.max.bridge;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

import app.ads.applicability.AdApplicability;
import app.ads.applicability.ApplicabilityHolder;

import java.util.ArrayList;

public class AdSdkManager {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile AdSdkManager instance;
    private volatile boolean initialized;

    private Context context;
    private ApplicabilityHolder consentFlow;
    private MaxEventCallback callback;

    /**
     * A plain list with no locking, filled by initialize and drained by the SDK completion
     * callback.
     */
    private final ArrayList<InitializationListener> pendingListeners = new ArrayList<>();

    private AdSdkManager() {
    }

    public static AdSdkManager getInstance() {
        if (instance == null) {
            synchronized (AdSdkManager.class) {
                if (instance == null) {
                    instance = new AdSdkManager();
                }
            }
        }
        return instance;
    }

    public void initialize(@NonNull Context context, @Nullable InitializationListener initializationListener) {
        // Replaced on every call, even after initialization, and always stored as the application
        // context.
        this.context = context.getApplicationContext();

        // Once initialized, a second call only calls the listener, if there is one.
        if (isInitialized()) {
            if (initializationListener != null) initializationListener.onInitializationComplete();
            return;
        }

        Log.e("AdSdkManager", getSdkVersion() + " (MAX) is initializing...");
        // Each call made before completion queues its listener and calls initializeSdk again.
        if (initializationListener != null) {
            pendingListeners.add(initializationListener);
        }
        AppLovinSdk.getInstance(context).setMediationProvider("max");

        AppLovinSdk.initializeSdk(context, config -> {
            initialized = true;
            Log.e("AdSdkManager", getSdkVersion() + " (MAX) initialization completed.");

            // Save User's Consent Flow status
            AppLovinSdkConfiguration.ConsentDialogState applicable = config.getConsentDialogState();
            consentFlow = new ApplicabilityHolder();
            if (applicable == AppLovinSdkConfiguration.ConsentDialogState.APPLIES) {
                consentFlow.setApplicability(AdApplicability.APPLIES);
            } else if (applicable == AppLovinSdkConfiguration.ConsentDialogState.DOES_NOT_APPLY) {
                consentFlow.setApplicability(AdApplicability.DOES_NOT_APPLY);
            } else {
                // Any other state, including null, maps to UNKNOWN.
                consentFlow.setApplicability(AdApplicability.UNKNOWN);
            }

            // Notify pending listeners.
            for (InitializationListener listener : pendingListeners) {
                listener.onInitializationComplete();
            }
            // Cleared so that the same listeners are not notified a second time.
            pendingListeners.clear();
        });
    }


    public Context getContext() {
        return context;
    }

    /**
     * Null until the SDK completion callback has run.
     */
    public ApplicabilityHolder getConsentFlow() {
        return consentFlow;
    }

    public boolean isInitialized() {
        return initialized;
    }


    public MaxEventCallback getCallback() {
        return callback;
    }

    public void setCallback(MaxEventCallback callback) {
        this.callback = callback;
    }

    public void showMediationDebugger(Activity activity) {
        AppLovinSdk.getInstance(activity).showMediationDebugger();
    }

    public void setUserConsent(boolean hasUserConsent, Context context) {
        AppLovinPrivacySettings.setHasUserConsent(hasUserConsent, context);
    }
    public void setMuted(Context context, boolean muted) {
        AppLovinSdk sdk = AppLovinSdk.getInstance(context);
        sdk.getSettings().setMuted(muted);
    }

    public String getSdkVersion() {
        // A fixed label used in the initialization log lines and not read from the SDK.
        return "OXSDK-Game-Android V1.0.0";
    }
}
