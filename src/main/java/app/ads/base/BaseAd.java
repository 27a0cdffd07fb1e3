/*
 * Shared state and loading entry point for an ad tied to one Activity and ad unit. Both loadAd and
 * showWhenReady route to the subclass's displayAd, deferring it while the SDK reports
 * uninitialized. Subclasses fill loadStartTime and shownTime and measure durations against them
 * with elapsedSince.
 */
package app.ads.base;

import android.app.Activity;
import android.os.Handler;

import ads.max.bridge.AdSdkManager;

public abstract class BaseAd {
    
    protected Activity activity;
    protected String adUnitId;
    protected String placement;
    protected long loadStartTime;
    protected long shownTime;

    public BaseAd(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void showWhenReady(String placement) {
        if (!AdSdkManager.getInstance().isInitialized()) {
            // SDK not initialized yet: load after a delay
            new Handler().postDelayed(() -> displayAd(placement),  20000);
        } else {
            displayAd(placement);
        }
    }

    public void loadAd() {
        showWhenReady(null);
    }

    /**
     * Milliseconds from timestamp to now by wall clock; for example, timestamp 1000 read at 4500
     * gives 3500.
     */
    protected long elapsedSince(long timestamp) {
        return System.currentTimeMillis() - timestamp;
    }

    public abstract boolean isReady();

    protected abstract void displayAd(String placement);
}
