/*
 * Exercises the purchase plugin over the stubbed BillingClient, with one product listed before
 * each load. Results from resultsOf are a code, a space and JSON, 0 meaning success and 1 failure.
 * The tests cover the product list sent at start, an unpaid purchase, a paid one consumed once,
 * reuse of an owned purchase, and mismatched or unknown products.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.lua.RunningGame;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class BillingTest extends RunningGame {
    private GoogleIab iab;

    @Before
    public void openStore() {
        // 4,990,000 micros is 4.99 in USD, the amount the listing test expects shown as "$4.99".
        BillingClient.addToStoreListing("uwin.499", "Coins", "5,000 coins", 4990000L, "USD");
        iab = load(GoogleIab.class);
        run(0);
    }

    private String last() {
        List<String> results = resultsOf(iab);
        return results.get(results.size() - 1);
    }

    /**
     * Flags the stub to pay only the next purchase, so pay() gets an OK update with one new
     * Purchase; the JSON after the "0 " prefix is returned.
     */
    private JSONObject paid() throws Exception {
        BillingClient.payNextPurchase();
        iab.pay("uwin.499");
        run(0);
        assertTrue(last().startsWith("0 "));
        return new JSONObject(last().substring(2));
    }

    @Test
    public void storeListsTheListedProducts() throws Exception {
        // Index 0 holds the products event produced by loading and run(0) in openStore.
        JSONObject products = new JSONObject(resultsOf(iab).get(0).substring(2));
        assertEquals("products", products.getString("event"));
        JSONArray data = products.getJSONArray("data");
        JSONObject coins = null;
        for (int i = 0; i < data.length(); i++) {
            if (data.getJSONObject(i).getString("productId").equals("uwin.499")) {
                coins = data.getJSONObject(i);
            }
        }
        assertEquals("$4.99", coins.getString("price"));
        assertEquals(4990000L, coins.getLong("price_amount_micros"));
        assertEquals("USD", coins.getString("price_currency_code"));
        assertEquals("Coins", coins.getString("title"));
        assertEquals("inapp", coins.getString("type"));
    }

    @Test
    public void unpaidPurchaseFailsAsCancelled() {
        // Without payNextPurchase the stub answers USER_CANCELED, which the plugin reports with
        // code 1.
        assertTrue(iab.pay("uwin.499"));
        run(0);
        assertEquals("1 {\"event\":\"purchase\",\"msg\":\"user canceled\"}", last());
    }

    @Test
    public void paidPurchaseIsReportedThenConsumedOnce() throws Exception {
        JSONObject bought = paid();
        assertEquals("purchase", bought.getString("event"));
        assertEquals("uwin.499", new JSONObject(bought.getString("data")).getString("productId"));

        iab.consume();
        run(0);
        JSONObject consumed = new JSONObject(last().substring(2));
        // Code prefix, event and orderId are joined so one assertion checks all three against the
        // bought order.
        assertEquals("0 consume " + bought.getString("orderId"),
                last().substring(0, 2) + consumed.getString("event") + " " + consumed.getString("orderId"));
        // The first consume removed the purchase, so this call fails with no run(0) before the
        // result is read.
        iab.consume();
        assertEquals("1 {\"event\":\"consume\",\"msg\":\"Purchase not found\"}", last());
    }

    @Test
    public void alreadyOwnedProductIsTakenFromTheLastQuery() throws Exception {
        String orderId = paid().getString("orderId");
        // Unconsumed, the purchase stays stored in the stub and this query finds it; the next pay
        // meets ITEM_ALREADY_OWNED and gets back that same order, making three results in all.
        iab.queryPurchases();
        run(0);
        iab.pay("uwin.499");
        run(0);
        assertEquals(orderId, new JSONObject(last().substring(2)).getString("orderId"));
        assertEquals(3, resultsOf(iab).size());
    }

    @Test
    public void purchaseOfAnotherProductOrOfAnUnknownOneFails() throws Exception {
        iab.pay("uwin.499");
        // Only one queued task runs, so the hand-made update for uwin.999 is handled ahead of
        // whatever is still queued for the uwin.499 flow.
        shadowOf(Looper.getMainLooper()).runOneTask();
        Purchase other = new Purchase("{\"productId\":\"uwin.999\",\"purchaseToken\":\"t-1\",\"purchaseState\":1}", "");
        iab.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(other));
        run(0);
        iab.pay("uwin.unknown");
        run(0);
        assertEquals(Arrays.asList("1 {\"event\":\"purchase\",\"msg\":\"product not match\"}",
                "1 {\"event\":\"purchase\",\"msg\":\"product not found\"}"), resultsOf(iab).subList(1, 3));
    }
}
