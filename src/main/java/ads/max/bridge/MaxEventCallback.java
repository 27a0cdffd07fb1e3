package ads.max.bridge;

import android.os.Bundle;

/**
 * Contract for receiving named events with a Bundle, a log level and revenue thresholds.
 */
public interface MaxEventCallback {
    int getLogLevel();

    void onEvent(String name, Bundle bundle);

    double[] getRevenueValues();
}
