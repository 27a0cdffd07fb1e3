/*
 * Stand-in for SafeDK's DetectTouchUtils (ad brand-safety service, not rebuilt): touches are
 * passed to it and ignored.
 */
package com.safedk.android.analytics.brandsafety;

import android.view.MotionEvent;

public class DetectTouchUtils {
    private DetectTouchUtils() {
    }

    public static void activityOnTouch(String tag, MotionEvent event) {
    }
}
