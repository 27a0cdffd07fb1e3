/*
 * Stand-in for Firebase Installations (needs Google's servers; not rebuilt): tokens are
 * generated here. A token is made on first use and kept; a forced refresh makes a new one. While
 * the system property "firebase.offline" is "true", getToken's task fails instead.
 */
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.UUID;

public final class FirebaseInstallations {
    private static FirebaseInstallations instance;

    private String token;

    private FirebaseInstallations() {
    }

    public static synchronized FirebaseInstallations getInstance() {
        if (instance == null) {
            instance = new FirebaseInstallations();
        }
        return instance;
    }

    public synchronized Task<InstallationTokenResult> getToken(boolean forceRefresh) {
        if ("true".equals(System.getProperty("firebase.offline"))) {
            return Tasks.forException(new IOException("Offline (firebase.offline is true)"));
        }
        // Unlike real tokens, this one never expires; only forceRefresh replaces it.
        if (token == null || forceRefresh) {
            token = UUID.randomUUID().toString();
        }
        return Tasks.forResult(new InstallationTokenResult(token));
    }
}
