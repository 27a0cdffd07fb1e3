/*
 * Stand-in for Google Play Billing's client (com.android.billingclient.api.BillingClient); the
 * billing service is not rebuilt. It answers unpaid: products come from the test resource
 * /billing-catalogue.properties, a purchase flow ends with USER_CANCELED and nothing is owned,
 * unless a test calls setUserPays(true) first. Every listener answer is posted to the main looper.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    // The store account, shared by every client: purchases owned by token, and the test's switch.
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static boolean userPays;
    private static int orderCount;
    private static Map<String, ProductDetails> catalogue;

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Test only: when true, the next launchBillingFlow completes a purchase (quantity 1, not
     * acknowledged) that stays owned until it is consumed.
     */
    public static synchronized void setUserPays(boolean pays) {
        userPays = pays;
    }

    /**
     * Test only: forgets every owned purchase and the setUserPays switch.
     */
    public static synchronized void resetStore() {
        owned.clear();
        userPays = false;
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        handler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        if (!ready) {
            answer(() -> detailsListener.onProductDetailsResponse(disconnected(), new ArrayList<>()));
            return;
        }
        List<ProductDetails> found = new ArrayList<>();
        Map<String, ProductDetails> known = catalogue();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ProductDetails details = known.get(product.productId);
            if (details != null && details.productType.equals(product.productType)) {
                found.add(details);
            }
        }
        answer(() -> detailsListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        if (params.productDetailsParamsList.isEmpty()) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "No product details given.");
        }
        BillingFlowParams.ProductDetailsParams item = params.productDetailsParamsList.get(0);
        ProductDetails details = item.productDetails;
        if (ProductType.SUBS.equals(details.productType)
                && (item.offerToken == null || !item.offerToken.equals(details.offerToken()))) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "A subscription needs its offer token.");
        }
        Purchase purchase = null;
        int code;
        synchronized (BillingClient.class) {
            if (ownsProduct(details.productId)) {
                code = BillingResponseCode.ITEM_ALREADY_OWNED;
            } else if (userPays) {
                userPays = false;
                orderCount++;
                String orderId = String.format("GPA.0000-0000-0000-%05d", orderCount);
                purchase = new Purchase(details.productId, details.productType, orderId, UUID.randomUUID().toString());
                owned.put(purchase.getPurchaseToken(), purchase);
                code = BillingResponseCode.OK;
            } else {
                code = BillingResponseCode.USER_CANCELED;
            }
        }
        List<Purchase> purchases = purchase == null ? null : Collections.singletonList(purchase);
        BillingResult flowResult = result(code, "");
        answer(() -> listener.onPurchasesUpdated(flowResult, purchases));
        return result(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        if (!ready) {
            answer(() -> purchasesListener.onQueryPurchasesResponse(disconnected(), new ArrayList<>()));
            return;
        }
        List<Purchase> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : owned.values()) {
                if (purchase.productType.equals(params.productType)) {
                    found.add(purchase);
                }
            }
        }
        answer(() -> purchasesListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), found));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        String token = params.purchaseToken;
        if (!ready) {
            answer(() -> consumeListener.onConsumeResponse(disconnected(), token));
            return;
        }
        boolean removed;
        synchronized (BillingClient.class) {
            removed = owned.remove(token) != null;
        }
        BillingResult consumeResult = removed
                ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned.");
        answer(() -> consumeListener.onConsumeResponse(consumeResult, token));
    }

    private void answer(Runnable runnable) {
        handler.post(runnable);
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected.");
    }

    private static boolean ownsProduct(String productId) {
        for (Purchase purchase : owned.values()) {
            if (purchase.getProducts().contains(productId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lines are "productId=type|formatted price", type being inapp or subs. Malformed lines are
     * skipped; without the file there are no products.
     */
    private static synchronized Map<String, ProductDetails> catalogue() {
        if (catalogue != null) {
            return catalogue;
        }
        catalogue = new LinkedHashMap<>();
        Properties lines = new Properties();
        try (InputStream in = BillingClient.class.getResourceAsStream("/billing-catalogue.properties")) {
            if (in != null) {
                lines.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            return catalogue;
        }
        for (String id : lines.stringPropertyNames()) {
            String[] parts = lines.getProperty(id).split("\\|", 2);
            if (parts.length != 2) {
                continue;
            }
            String type = parts[0].trim();
            if (type.equals(ProductType.INAPP) || type.equals(ProductType.SUBS)) {
                catalogue.put(id, new ProductDetails(id, type, parts[1].trim()));
            }
        }
        return catalogue;
    }
}
