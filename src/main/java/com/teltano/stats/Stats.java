/*
 * Sends each analytics event to three places: the native game reporter on the cocos2d-x GL thread,
 * AnalyticsHelper, and Sugar.onThinkingEvent, which posts to the UI thread.
 */
package com.teltano.stats;

import android.os.Bundle;

import com.teltano.sugar.AnalyticsHelper;
import com.teltano.sugar.DeviceUtils;
import com.teltano.sugar.Sugar;
import com.teltano.sugar.SugarActivity;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Stats {
    public static void onEvent(String id) {
        postToGlThread(()-> Sugar.reportSNEvent(id));
        AnalyticsHelper.logEvent(id);
        Sugar.onThinkingEvent(id);
    }

    /**
     * Drops the runnable when no activity exists. The native report is then skipped, while the
     * other two destinations still receive the event.
     */
    private static void postToGlThread(Runnable r) {
        Cocos2dxActivity ac = SugarActivity.instance;
        if (ac != null) {
            ac.runOnGLThread(r);
        }
    }


    public static void onEvent(String id, Bundle params) {
        postToGlThread(()->Sugar.reportSNEventWithParams(id, DeviceUtils.bundleToJson(params)));
        AnalyticsHelper.logEventWithParams(id, params);
        Sugar.onThinkingEvent(id, DeviceUtils.bundleToJson(params));
    }
}
