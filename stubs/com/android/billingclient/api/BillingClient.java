// Stand-in for Google Play Billing's BillingClient (Play Billing is not served here and takes
// payments only through Google's servers): only the members this project calls. Purchases are unpaid
// unless a test or the example calls payNextPurchase(); owned purchases live in this install's prefs.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
    private static final String TAG = "BillingClient";
    private static final Map<String, ProductDetails> storeListing = new LinkedHashMap<>();
    private static boolean payNext = false;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();
    private boolean ready = false;

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";

        private ProductType() {
        }
    }

    /** Test/example hook: puts a one-time product on the store listing (empty until called). */
    public static synchronized void addToStoreListing(String productId, String title, String description,
            long priceAmountMicros, String priceCurrencyCode) {
        storeListing.put(productId,
                new ProductDetails(productId, title, description, priceAmountMicros, priceCurrencyCode));
    }

    /** Test/example hook: makes only the next purchase paid. */
    public static synchronized void payNextPurchase() {
        payNext = true;
    }

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing in this stub, and build() checks nothing; Play Billing's build() throws
         * unless pending purchases were enabled and a listener was set.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Unlike Play Billing, which binds to the Play Store service and may fail or later call
     * onBillingServiceDisconnected, this stub becomes ready at once, always posts OK and never
     * calls the disconnect callback.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        Log.i(TAG, "startConnection: OK");
        final BillingResult result = result(BillingResponseCode.OK, "Connected to the billing stand-in");
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(result);
            }
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
            final ProductDetailsResponseListener responseListener) {
        final List<ProductDetails> found = new ArrayList<>();
        final BillingResult result;
        if (!ready) {
            result = disconnected("queryProductDetailsAsync");
        } else {
            synchronized (BillingClient.class) {
                for (QueryProductDetailsParams.Product p : params.productList) {
                    ProductDetails pd = storeListing.get(p.productId);
                    if (pd != null && !found.contains(pd)) {
                        found.add(pd);
                    }
                }
            }
            result = result(BillingResponseCode.OK, "");
            Log.i(TAG, "queryProductDetailsAsync: OK, " + found.size() + " of "
                    + params.productList.size() + " products listed");
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onProductDetailsResponse(result, found);
            }
        });
    }

    /**
     * No purchase screen is shown: the outcome (already owned, paid after payNextPurchase, else
     * USER_CANCELED) is settled here and posted to the listener, while the call itself returns OK.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected("launchBillingFlow");
        }
        if (params.productDetailsParamsList.isEmpty()
                || params.productDetailsParamsList.get(0).productDetails == null) {
            Log.i(TAG, "launchBillingFlow: DEVELOPER_ERROR, no product details");
            return result(BillingResponseCode.DEVELOPER_ERROR, "No product details given");
        }
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        final BillingResult update;
        final List<Purchase> purchases;
        if (ownedProduct(productId)) {
            update = result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned");
            purchases = null;
            Log.i(TAG, "launchBillingFlow " + productId + ": ITEM_ALREADY_OWNED");
        } else if (takePayNext()) {
            Purchase p = newPurchase(productId);
            update = result(BillingResponseCode.OK, "");
            purchases = new ArrayList<>();
            purchases.add(p);
            Log.i(TAG, "launchBillingFlow " + productId + ": OK, orderId=" + p.getOrderId()
                    + " purchaseToken=" + p.getPurchaseToken());
        } else {
            update = result(BillingResponseCode.USER_CANCELED, "Not paid (billing stand-in)");
            purchases = null;
            Log.i(TAG, "launchBillingFlow " + productId + ": USER_CANCELED (unpaid)");
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(update, purchases);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
            final AcknowledgePurchaseResponseListener responseListener) {
        final BillingResult result;
        String json = ready ? prefs().getString(String.valueOf(params.purchaseToken), null) : null;
        if (!ready) {
            result = disconnected("acknowledgePurchase");
        } else if (json == null) {
            result = result(BillingResponseCode.ITEM_NOT_OWNED, "Purchase token not owned");
            Log.i(TAG, "acknowledgePurchase " + params.purchaseToken + ": ITEM_NOT_OWNED");
        } else {
            try {
                JSONObject o = new JSONObject(json);
                o.put("acknowledged", true);
                prefs().edit().putString(params.purchaseToken, o.toString()).apply();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            result = result(BillingResponseCode.OK, "");
            Log.i(TAG, "acknowledgePurchase " + params.purchaseToken + ": OK");
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        final BillingResult result;
        if (!ready) {
            result = disconnected("consumeAsync");
        } else if (!prefs().contains(String.valueOf(params.purchaseToken))) {
            result = result(BillingResponseCode.ITEM_NOT_OWNED, "Purchase token not owned");
            Log.i(TAG, "consumeAsync " + params.purchaseToken + ": ITEM_NOT_OWNED");
        } else {
            prefs().edit().remove(params.purchaseToken).apply();
            result = result(BillingResponseCode.OK, "");
            Log.i(TAG, "consumeAsync " + params.purchaseToken + ": OK");
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onConsumeResponse(result, params.purchaseToken);
            }
        });
    }

    /**
     * The params are ignored: every purchase stored by this install is returned, where Play
     * Billing returns only the owned purchases of the asked product type.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener responseListener) {
        final BillingResult result;
        final List<Purchase> owned = new ArrayList<>();
        if (!ready) {
            result = disconnected("queryPurchasesAsync");
        } else {
            owned.addAll(ownedPurchases());
            result = result(BillingResponseCode.OK, "");
            Log.i(TAG, "queryPurchasesAsync: OK, " + owned.size() + " owned purchases");
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onQueryPurchasesResponse(result, owned);
            }
        });
    }

    private static synchronized boolean takePayNext() {
        boolean paid = payNext;
        payNext = false;
        return paid;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("billing-stand-in", Context.MODE_PRIVATE);
    }

    private List<Purchase> ownedPurchases() {
        List<Purchase> owned = new ArrayList<>();
        for (Object json : prefs().getAll().values()) {
            owned.add(purchase((String) json));
        }
        return owned;
    }

    private boolean ownedProduct(String productId) {
        for (Purchase p : ownedPurchases()) {
            if (p.getProducts().contains(productId)) {
                return true;
            }
        }
        return false;
    }

    private Purchase newPurchase(String productId) {
        String token = UUID.randomUUID().toString();
        // The order ID is random digits made here, not one issued by Google, and the token is a
        // random UUID.
        String orderId = String.format(Locale.US, "GPA.%04d-%04d-%04d-%05d", random.nextInt(10000),
                random.nextInt(10000), random.nextInt(10000), random.nextInt(100000));
        try {
            JSONObject o = new JSONObject();
            o.put("orderId", orderId);
            o.put("packageName", context.getPackageName());
            o.put("productId", productId);
            o.put("purchaseTime", System.currentTimeMillis());
            o.put("purchaseState", Purchase.PurchaseState.PURCHASED);
            o.put("purchaseToken", token);
            o.put("acknowledged", false);
            prefs().edit().putString(token, o.toString()).apply();
            return purchase(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // The stand-in cannot sign as Google does: its signature is Base64 of the SHA-256 of the JSON.
    private static Purchase purchase(String json) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            return new Purchase(json, Base64.encodeToString(digest, Base64.NO_WRAP));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult disconnected(String call) {
        Log.i(TAG, call + ": SERVICE_DISCONNECTED (startConnection not called)");
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected");
    }

    private static BillingResult result(int code, String debugMessage) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(debugMessage).build();
    }
}
