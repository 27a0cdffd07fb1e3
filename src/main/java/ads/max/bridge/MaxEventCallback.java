package ads.max.bridge;

import android.os.Bundle;

/**
 * Contract for receiving named events with a Bundle, a state value and revenue values.
 */
public interface MaxEventCallback {
    int getState();

    void onEvent(String name, Bundle bundle);

    double[] getRevenueValues();
}
