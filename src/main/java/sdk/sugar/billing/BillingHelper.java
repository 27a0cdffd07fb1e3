/*
 * Wraps Google Play Billing for the game. The constructor connects the client and, only when setup
 * succeeds, loads details for every IAP id into a concurrent map, with one-time products and
 * subscriptions sent as separate queries. queryProduct reads prices from that map, and purchase
 * opens the flow for a known product. onPurchasesUpdated turns the outcome into notifyPayResult
 * calls and onPurchaseUpdate reports. restorePurchases queries owned one-time products and then
 * subscriptions before signalling the end, and consumePurchase consumes by token and only logs
 * failures.
 */
package sdk.sugar.billing;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.teltano.sugar.Sugar;
import com.teltano.sugar.SugarActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The game's purchases through Google Play Billing. Product details are loaded once the client
 * connects; results go back to the game through the activity.
 */
public class BillingHelper implements PurchasesUpdatedListener {
    private static final String TAG = "BillingHelper";

    /** The game's item type of a subscription; every other type is a one-time product. */
    private static final int ITEM_TYPE_SUBS = 1;

    private final SugarActivity activity;
    /**
     * Built once, with this helper as its purchases listener; a disconnect is only logged and no
     * reconnect is tried.
     */
    private final BillingClient billingClient;

    /** Written on the main thread, read by queryProduct on the game's thread. */
    private final Map<String, ProductDetails> products = new ConcurrentHashMap<>();

    /** The product whose purchase flow is open; its failure is reported under this id. */
    private String pendingProductId;

    public BillingHelper(SugarActivity activity) {
        this.activity = activity;
        // setListener routes every purchase result, including those of flows opened by purchase,
        // to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        // The connection is asynchronous, so until setup reports OK the products map stays empty
        // and purchase answers ITEM_UNAVAILABLE.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    loadProducts();
                } else {
                    Log.w(TAG, "Billing setup failed: " + billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Details already loaded stay in products after a disconnect.
                Log.w(TAG, "Billing service disconnected");
            }
        });
    }

    /**
     * The store takes one product type per query, so one-time products and subscriptions are
     * asked for separately.
     */
    private void loadProducts() {
        String[] ids = Sugar.getIapItems();
        // With no IAP list nothing is queried, so every purchase then fails with ITEM_UNAVAILABLE.
        if (ids == null) {
            return;
        }
        List<QueryProductDetailsParams.Product> inapp = new ArrayList<>();
        List<QueryProductDetailsParams.Product> subs = new ArrayList<>();
        for (String id : ids) {
            // For example, an id whose game type is 1 goes into the SUBS query, and type 0 or any
            // other value goes into the INAPP query.
            boolean isSubs = Sugar.getIapItemType(id) == ITEM_TYPE_SUBS;
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(id)
                    .setProductType(isSubs ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP)
                    .build();
            (isSubs ? subs : inapp).add(product);
        }
        // Both queries run asynchronously, and their results reach the map in whatever order they
        // arrive.
        queryProductDetails(inapp);
        queryProductDetails(subs);
    }

    private void queryProductDetails(List<QueryProductDetailsParams.Product> list) {
        // An empty group sends no query; a game with no subscriptions, for example, sends only the
        // INAPP one.
        if (list.isEmpty()) {
            return;
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(list).build();
        billingClient.queryProductDetailsAsync(params, (billingResult, detailsList) -> {
            // A failed query leaves the map as it was and is not retried.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || detailsList == null) {
                Log.w(TAG, "Product details failed: " + billingResult.getDebugMessage());
                return;
            }
            for (ProductDetails details : detailsList) {
                // Keyed by product id, so a later answer for the same id replaces the earlier
                // details.
                products.put(details.getProductId(), details);
            }
        });
    }

    /**
     * The formatted price, or null while the product's details are unknown.
     */
    public String queryProduct(String productId) {
        // The null check is needed because ConcurrentHashMap.get throws on a null key.
        ProductDetails details = productId == null ? null : products.get(productId);
        if (details == null) {
            return null;
        }
        // One-time products carry one-time offer details and subscriptions do not, so a
        // subscription falls through to its offers.
        ProductDetails.OneTimePurchaseOfferDetails oneTime = details.getOneTimePurchaseOfferDetails();
        if (oneTime != null) {
            return oneTime.getFormattedPrice();
        }
        List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
        if (offers == null || offers.isEmpty()) {
            return null;
        }
        // Takes the first offer's first pricing phase; if that phase is a free trial, the trial's
        // price is the one returned.
        List<ProductDetails.PricingPhase> phases = offers.get(0).getPricingPhases().getPricingPhaseList();
        return phases.isEmpty() ? null : phases.get(0).getFormattedPrice();
    }

    public void purchase(String productId) {
        ProductDetails details = productId == null ? null : products.get(productId);
        if (details == null) {
            // Unknown products, and any product asked for before its details arrive, fail at once
            // without opening a flow.
            activity.notifyPayResult(productId, false, BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
            return;
        }
        BillingFlowParams.ProductDetailsParams.Builder item = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(details);
        List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
        // Subscriptions need the offer token of the offer being bought, here the first one;
        // one-time products have no subscription offers, so none is set.
        if (offers != null && !offers.isEmpty()) {
            item.setOfferToken(offers.get(0).getOfferToken());
        }
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(item.build()))
                .build();
        // Set before launching, so a failure update arriving through the listener can be reported
        // under this product.
        pendingProductId = productId;
        BillingResult result = billingClient.launchBillingFlow(activity, params);
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            // The flow never opened, so no update will follow for it.
            pendingProductId = null;
            activity.notifyPayResult(productId, false, result.getResponseCode());
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int code = billingResult.getResponseCode();
        // On success, every product of every purchase is reported as paid, and each purchase is
        // also sent to the activity once per product through reportPurchase.
        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                for (String productId : purchase.getProducts()) {
                    activity.notifyPayResult(productId, true, code);
                }
                reportPurchase(purchase);
            }
        } else if (pendingProductId != null) {
            activity.notifyPayResult(pendingProductId, false, code);
        }
        // Cleared on every update, so a later unrelated update is not blamed on this product.
        pendingProductId = null;
    }

    /**
     * Reports the owned one-time products, then the subscriptions, then that the restore finished.
     */
    public void restorePurchases() {
        // Nested so subscriptions are queried only after the one-time results are reported. The
        // finish signal always comes last, even when both queries fail, because reportPurchases
        // only logs a failure.
        billingClient.queryPurchasesAsync(purchasesOf(BillingClient.ProductType.INAPP), (inappResult, inapp) -> {
            reportPurchases(inappResult, inapp);
            billingClient.queryPurchasesAsync(purchasesOf(BillingClient.ProductType.SUBS), (subsResult, subs) -> {
                reportPurchases(subsResult, subs);
                activity.notifyIapRestoreFinished();
            });
        });
    }

    public void consumePurchase(String token) {
        // A null token is ignored; otherwise the consume runs asynchronously, and its outcome is
        // only logged and never passed to the game.
        if (token == null) {
            return;
        }
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(token).build();
        billingClient.consumeAsync(params, (billingResult, purchaseToken) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                Log.w(TAG, "Consume failed (" + billingResult.getResponseCode() + "): "
                        + billingResult.getDebugMessage());
            }
        });
    }

    private static QueryPurchasesParams purchasesOf(String productType) {
        return QueryPurchasesParams.newBuilder().setProductType(productType).build();
    }

    private void reportPurchases(BillingResult billingResult, List<Purchase> purchases) {
        // A failed query reports nothing for that product type, but the restore still goes on to
        // its next step.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            Log.w(TAG, "Purchases query failed: " + billingResult.getDebugMessage());
            return;
        }
        for (Purchase purchase : purchases) {
            reportPurchase(purchase);
        }
    }

    private void reportPurchase(Purchase purchase) {
        // Gives one report per product in the purchase, each with the whole purchase's quantity,
        // order id, token and acknowledgement.
        for (String productId : purchase.getProducts()) {
            activity.onPurchaseUpdate(Sugar.getIapItemType(productId), purchase.getQuantity(),
                    purchase.getOrderId(), purchase.getPurchaseToken(), purchase.isAcknowledged());
        }
    }
}
