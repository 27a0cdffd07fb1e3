/*
 * Stand-in for the game's C++ side of com.teltano.sugar.Sugar's native methods (Robolectric
 * shadow, listed in robolectric.properties): answers from Game's settings, keeps the calls.
 */
package game.host;

import com.teltano.sugar.Sugar;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Sugar.class)
public class ShadowSugar {
    @Implementation
    protected static boolean isMusicOn() {
        return Game.is("music_on");
    }

    @Implementation
    protected static boolean isInLoadingScreen() {
        return Game.is("in_loading_screen");
    }

    @Implementation
    protected static boolean isAdEnabled() {
        return Game.is("ads_enabled");
    }

    @Implementation
    protected static boolean canShowOpenAd() {
        return Game.is("can_show_open_ad");
    }

    @Implementation
    protected static String[] getIapItems() {
        return Game.list("iap_items").toArray(new String[0]);
    }

    @Implementation
    protected static int getIapItemType(String id) {
        return Integer.parseInt(Game.settings.getProperty("iap_type." + id, "0"));
    }

    @Implementation
    protected static String getAdjustEventToken(String id) {
        return Game.get("adjust." + id);
    }

    @Implementation
    protected static String getUserToken() {
        return Game.get("user_token");
    }

    @Implementation
    protected static void reportSNEvent(String s) {
        Game.call("reportSNEvent", s);
    }

    @Implementation
    protected static void reportSNEventWithParams(String s, String p) {
        Game.call("reportSNEventWithParams", s, p);
    }

    @Implementation
    protected static void onFacebookSignInRsp(String res, String name, String email, String pictUrl) {
        Game.call("onFacebookSignInRsp", res, name, email, pictUrl);
    }

    @Implementation
    protected static void openUrl(String url) {
        Game.call("openUrl", url);
    }

    @Implementation
    protected static void onPayResult(String productId, boolean success, int code) {
        Game.call("onPayResult", productId, success, code);
    }

    @Implementation
    protected static void onIapRestoreFinish() {
        Game.call("onIapRestoreFinish");
    }
}
