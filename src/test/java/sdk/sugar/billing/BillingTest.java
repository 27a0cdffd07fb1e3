/*
 * Checks in-app billing as the game sees it: prices from the billing client, pay results through
 * onPayResult, and restores that report each owned purchase as a purchase_update JSON event and
 * end with onIapRestoreFinish. BillingClient.setUserPays(true) is called before each payment meant
 * to go through; without it the payment is cancelled. Consuming a purchase removes it from later
 * restores.
 */
package sdk.sugar.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.teltano.GameTest;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import game.host.Game;

public class BillingTest extends GameTest {
    /**
     * Prefix of each purchase report; the JSON after its last space is what updates() parses.
     */
    private static final String UPDATE = "reportSNEventWithParams purchase_update ";

    @Test
    public void unpaidStoreGivesPricesCancelsThePaymentAndOwnsNothing() throws Exception {
        start();
        assertEquals(true, game("isIapEnabled"));
        assertEquals("$0.99", game("getPrice", "coins_100"));
        assertEquals("$4.99", game("getPrice", "vip_monthly"));
        // An unknown product has no price.
        assertNull(game("getPrice", "gems_1"));

        game("pay", "coins_100");
        // Code 1 is the billing library's USER_CANCELED response.
        assertEquals(List.of("onPayResult coins_100 false 1"), calls("onPayResult"));
        game("restorePurchase");
        assertCalled("onIapRestoreFinish");
        // Nothing is owned, so the restore finishes without a single update.
        assertTrue(calls(UPDATE).isEmpty());
    }

    @Test
    public void paidPurchasesAreReportedRestoredAndConsumed() throws Exception {
        start();
        BillingClient.setUserPays(true);
        game("pay", "coins_500");
        BillingClient.setUserPays(true);
        game("pay", "vip_monthly");
        assertEquals(List.of("onPayResult coins_500 true 0", "onPayResult vip_monthly true 0"),
                calls("onPayResult"));
        List<JSONObject> bought = updates();
        assertEquals(2, bought.size());
        // The coins purchase reports type 0 and the subscription type 1.
        assertEquals(0, bought.get(0).getInt("type"));
        assertEquals(1, bought.get(1).getInt("type"));
        String coins = bought.get(0).getString("token");
        String vip = bought.get(1).getString("token");

        Game.calls.clear();
        game("restorePurchase");
        assertEquals(List.of(coins, vip), tokens(updates()));
        List<String> all = calls("");
        // The finish call comes after the second update, so every purchase is reported before the
        // restore ends.
        assertTrue(all.indexOf("onIapRestoreFinish") > all.indexOf(calls(UPDATE).get(1)));

        // Consuming the coins purchase leaves only the subscription for the next restore.
        game("consumePurchase", coins);
        Game.calls.clear();
        game("restorePurchase");
        assertEquals(List.of(vip), tokens(updates()));
        assertCalled("onIapRestoreFinish");
    }

    @Test
    public void payForAnUnknownProductFailsAtOnceAsUnavailable() throws Exception {
        start();
        game("pay", "gems_1");
        // Code 4 is the billing library's ITEM_UNAVAILABLE, answered at once.
        assertEquals(List.of("onPayResult gems_1 false 4"), calls("onPayResult"));
    }

    private static List<JSONObject> updates() throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (String call : calls(UPDATE)) {
            // Cutting off the prefix leaves the JSON object of the update.
            found.add(new JSONObject(call.substring(UPDATE.length())));
        }
        return found;
    }

    private static List<String> tokens(List<JSONObject> updates) throws Exception {
        List<String> found = new ArrayList<>();
        for (JSONObject update : updates) {
            found.add(update.getString("token"));
        }
        return found;
    }
}
