/*
 * Sets up the game's launcher activity and answers the game's platform questions. On create it
 * records the Application, starts Adjust in production mode, creates the billing helper and hands
 * a MAX ad provider the ad unit ids read from string resources. The other overrides give the
 * platform and game ids, a product's position in the IAP list and Firebase remote config values.
 * They also forward ad events and purchase updates to Stats as named events with a Bundle of
 * parameters.
 */
package org.cocos2dx.cpp;

import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.teltano.ad.AdParams;
import com.teltano.ad.MaxAdProvider;
import com.teltano.stats.Stats;
import com.teltano.sugar.ApplicationHolder;
import com.teltano.sugar.R;
import com.teltano.sugar.Sugar;
import com.teltano.sugar.SugarActivity;

import sdk.sugar.billing.BillingHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The game's launcher activity: starts analytics, billing and the MAX ad provider from the
 * settings in the resources.
 */
public class AppActivity extends SugarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else in onCreate, so analytics code that reads it back from
        // ApplicationHolder finds it.
        ApplicationHolder.setApplication(getApplication());
        Adjust.onCreate(new AdjustConfig(this, getString(R.string.adjust_app_token), AdjustConfig.ENVIRONMENT_PRODUCTION));
        // BillingHelper starts connecting to Google Play in its constructor, so product details
        // begin loading here.
        callback = new BillingHelper(this);

        // Maps each ad slot key to its unit id from the resources; the APS app id travels in the
        // same map.
        Map<String, String> ads = new HashMap<>();
        ads.put("banner", getString(R.string.ad_banner));
        ads.put("interstitial", getString(R.string.ad_interstitial));
        ads.put("reward_1", getString(R.string.ad_reward_1));
        ads.put("openAd", getString(R.string.ad_openAd));
        ads.put("bottom", getString(R.string.ad_bottom));
        ads.put("aps_appid", getString(R.string.ad_aps_appid));
        setAdProvider(new MaxAdProvider(this, new AdParams(ads)));
    }

    @Override
    public String getPlatformId() {
        return "android";
    }

    @Override
    public String getGameId() {
        return getString(R.string.game_id);
    }

    @Override
    public int getProductIndex(String productId) {
        // Returns -1 when productId is not one of the IAP items.
        return Arrays.asList(Sugar.getIapItems()).indexOf(productId);
    }

    @Override
    public String getConfigValue(String propertyName) {
        return FirebaseRemoteConfig.getInstance().getString(propertyName);
    }

    @Override
    public void onAdEvent(int evt) {
        Bundle params = new Bundle();
        params.putInt("event", evt);
        Stats.onEvent("ad_event", params);
    }

    @Override
    public void onPurchaseUpdate(int type, int quantity, String thirdPartyId, String token, boolean acked) {
        Bundle params = new Bundle();
        params.putInt("type", type);
        params.putInt("quantity", quantity);
        params.putString("order_id", thirdPartyId);
        params.putString("token", token);
        params.putBoolean("acknowledged", acked);
        Stats.onEvent("purchase_update", params);
    }
}
