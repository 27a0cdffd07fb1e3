/*
 * Stand-in for the Adjust attribution SDK (it sends to Adjust's servers, so it is replaced):
 * nothing is sent. onCreate starts it and gives it a generated adid; after that it keeps the
 * events and ad revenues it is asked to track. Before onCreate nothing is tracked and the adid
 * is null.
 */
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Adjust {
    private static String adid;
    private static final List<AdjustEvent> trackedEvents = new ArrayList<>();
    private static final List<AdjustAdRevenue> trackedAdRevenues = new ArrayList<>();

    private Adjust() {
    }

    /**
     * Calls after the first are ignored.
     */
    public static synchronized void onCreate(AdjustConfig adjustConfig) {
        if (adid == null) {
            adid = UUID.randomUUID().toString().replace("-", "");
        }
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        if (adid != null) {
            trackedEvents.add(event);
        }
    }

    public static synchronized void trackAdRevenue(AdjustAdRevenue adRevenue) {
        if (adid != null) {
            trackedAdRevenues.add(adRevenue);
        }
    }

    public static synchronized String getAdid() {
        return adid;
    }

    /** Read-back: the events tracked since onCreate, oldest first. */
    public static synchronized List<AdjustEvent> getTrackedEvents() {
        return new ArrayList<>(trackedEvents);
    }

    /** Read-back: the ad revenues tracked since onCreate, oldest first. */
    public static synchronized List<AdjustAdRevenue> getTrackedAdRevenues() {
        return new ArrayList<>(trackedAdRevenues);
    }
}
