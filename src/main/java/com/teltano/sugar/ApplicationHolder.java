package com.teltano.sugar;

import android.app.Application;

/**
 * The game's Application, set once by the start, for the analytics calls.
 */
public class ApplicationHolder {
    /**
     * Null until the start sets it, so any earlier caller gets null.
     */
    private static Application application;

    public static Application getApplication() {
        return application;
    }

    public static void setApplication(Application application) {
        ApplicationHolder.application = application;
    }
}
