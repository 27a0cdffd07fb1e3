/*
 * Static lookup from group number to the event names in that group, built once at class load.
 * Group 1 holds sixteen ad-related names, and groups 2 and 3 map to empty lists.
 */
package app.ads.events;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdEventGroups {

    /**
     * Fixed-size list: its entries can be replaced, but add or remove throws.
     */
    private static final List<String> adEventNames = Arrays.asList(
        "AdLTV_OneDay_Top10Percent", "AdLTV_OneDay_Top20Percent",
        "AdLTV_OneDay_Top30Percent", "AdLTV_OneDay_Top40Percent",
        "Ad_Impression_Revenue", "Total_Ads_Revenue_001",
        "Ad_Request", "Ad_Loaded", "Ad_Failed",
        "Ad_Show", "Ad_Showing", "Ad_Impression",
        "Ad_Show_Failed", "Ad_Click", "Ad_Close", "Ad_GottenCredit"
    );
    
    private static final List<String> emptyGroupTwo = Collections.emptyList();
    private static final List<String> emptyGroupThree = Collections.emptyList();

    /**
     * Keys 1 to 3 are the only entries put here, so a lookup of any other number returns null.
     */
    public static final Map<Integer, List<String>> eventGroups = new HashMap<>(3);

    static {
        eventGroups.put(1, adEventNames);  // ad related events
        eventGroups.put(2, emptyGroupTwo);
        eventGroups.put(3, emptyGroupThree);
    }
}
