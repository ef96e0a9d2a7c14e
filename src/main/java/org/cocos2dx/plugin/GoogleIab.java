/*
 * Wraps the Google Play Billing client as an in-app purchase plugin that reports every outcome to
 * the script layer as JSON through IAPWrapper.onPayResult. Construction connects the client; once
 * setup finishes, a fixed product list is queried and cached, and newly cached products are
 * announced as a "products" event. pay records the requested product id in mPurchaseProduct and
 * starts the billing flow, fetching details first if they are not cached. Store results arrive in
 * onPurchasesUpdated, which acknowledges purchases and reports success only for the product that
 * pay requested. A successful purchase is kept in mPurchase until consume uses it.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleIab implements InterfaceIAP, PurchasesUpdatedListener, BillingClientStateListener
{
    Activity mActivity = null;
    /**
     * Last purchase reported as successful; consume needs it and clears it once the consume result
     * is reported.
     */
    Purchase mPurchase = null;
    private static final String TAG = "GoogleIab";
    private BillingClient billingClient;
    /**
     * Cache of product details keyed by product id; entries are added but never replaced or
     * removed.
     */
    private HashMap<String, ProductDetails> productMap = new HashMap<>();
    /**
     * Snapshot from queryPurchases, used as a fallback when the store answers ITEM_ALREADY_OWNED
     * without a purchase list.
     */
    private List<Purchase> history_purchase = new ArrayList<>();
    /**
     * Product id of the purchase started by pay; null means no pay request is in flight, and
     * purchase updates are then ignored.
     */
    private String mPurchaseProduct = null;
    private String mOrderID = null;
    /**
     * Bound to the main looper, so reconnect attempts run on the UI thread.
     */
    private Handler handler = null;
    /**
     * Reconnect delay in milliseconds; doubled before each attempt and reset to 1000 after a
     * successful setup.
     */
    private int reconnect_delay = 1000;

    /**
     * The context must be an Activity, since it is cast and later used to launch the billing flow.
     */
    public GoogleIab(Context context) {
        handler = new Handler(Looper.getMainLooper());
        mActivity = (Activity) context;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This object is registered both as the purchase listener and as the
                // connection-state listener, so results come back through onPurchasesUpdated and
                // onBillingSetupFinished.
                billingClient = BillingClient.newBuilder(mActivity)
                        .setListener(GoogleIab.this)
                        .enablePendingPurchases()
                        .build();
                if (!billingClient.isReady()) {
                    Log.d(TAG, "BillingClient: Start connection...");
                    billingClient.startConnection(GoogleIab.this);
                }
            }
        });
    }

    // 预先查询所有商品信息
    public void init()
    {
        try {
            // A failed lookup is reported as a failed purchase only when a pay request is pending;
            // otherwise only newly found products trigger a "products" event.
            queryProductDetail(Arrays.asList(new String[]{"uwin.19999", "uwin.14999", "uwin.11999", "uwin.9999",
                    "uwin.7499", "uwin.6999", "uwin.4999", "uwin.3999", "uwin.3499", "uwin.2999", "uwin.2499",
                    "uwin.1999", "uwin.1499", "uwin.999", "uwin.599", "uwin.499", "uwin.299", "uwin.199",
                    "uwin.wheel.999", "uwin.wheel.599", "uwin.wheel.299", "uwin.gppoints.499", "uwin.gppoints.1999"}));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static final int RC_REQUEST = 10001;

    /**
     * Result codes given to onEvent; ERROR is used only when consume is called with no stored
     * purchase.
     */
    public static final int SUCCESS = 0;
    public static final int FAILED  = 1;
    public static final int ERROR  = 2;

    @Override
	public void configDeveloperInfo(Hashtable<String, String> devInfo) 
    {
        
    }

    // 连接断开后，延迟重连（每次延迟加倍）
	public void reconnect(){
        // The delay doubles before posting, so successive attempts wait 2000, 4000, then 8000 ms
        // until a successful setup resets it.
        reconnect_delay *= 2;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the attempt if the client reconnected in the meantime.
                if (!billingClient.isReady()) { 
                    billingClient.startConnection(GoogleIab.this); 
                } 
            }

         }, reconnect_delay);
	}

    /**
     * Returns null for unknown ids, which pay treats as the signal to query details first.
     */
    private ProductDetails getProductFromCache(String product){
        if(productMap.containsKey(product)){
            return productMap.get(product);
        }else{
            return null;
        }
    }

    /**
     * Returns false only when the client is not connected; true means the request was posted, and
     * the actual result arrives later through onEvent.
     */
    public boolean pay(String product)
    {
        if(!billingClient.isReady())
        {
           return false;
        }
        
        Log.e("Iab", "product id:" + product);
        // The work runs on the main thread, so mPurchaseProduct and productMap are read and
        // written from that thread.
        PluginWrapper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Set before the cache check so that the detail query callback can find the
                    // pending product and call pay again.
                    mPurchaseProduct = product;
                    ProductDetails pd = getProductFromCache(product);
                    if(pd == null){
                        // 商品信息未缓存，查询完成后重新发起购买
                        queryProductDetail(Arrays.asList(product));
                        return;
                    }

                    List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                    productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(pd)
                        .build());
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();
                    // A non-OK launch result is reported at once; an OK launch reports nothing
                    // here and waits for onPurchasesUpdated.
                    BillingResult billingResult = billingClient.launchBillingFlow(mActivity, billingFlowParams);
                    if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK){
                        Log.e(TAG, billingResult.getDebugMessage());
                        onEvent("purchase", FAILED, billingResult.getDebugMessage());
                    }
                }
            });
        return true;
    }

    @Override
    public void payForProduct(Hashtable<String, String> info)
    {
        
    }

    public boolean isProductIDPurchased(String product){
        return false;
    }

    /**
     * Acts on the purchase stored by the last successful purchase event, so it has effect only
     * after such an event.
     */
    public void consume(){
        if(mPurchase == null){
            onEvent("consume", ERROR, "Purchase not found");
            return;
        }
        // When the client is not ready nothing is sent and no event is raised, so mPurchase stays
        // set for a later call.
        if(billingClient.isReady())
        {
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(mPurchase.getPurchaseToken())
                .build();
            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                        Log.e(TAG, "成功消耗");
                        // mPurchase is passed before onEvent clears it, so the event still carries
                        // the consumed purchase.
                        onEvent("consume", SUCCESS, mPurchase);
                    }else{
                        onEvent("consume", FAILED, billingResult.getDebugMessage());
                    }
                }
            };
            billingClient.consumeAsync(consumeParams, listener);
        }
    }

    /**
     * Only one-time products are queried; the result just refreshes history_purchase for the
     * ITEM_ALREADY_OWNED fallback.
     */
    public void queryPurchases(){
        if(billingClient==null){
            return;
        }
        
        if(billingClient.isReady()){
            Log.e(TAG,"purchase history------->");
            QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
            PurchasesResponseListener listener = new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
                    if(list == null){
                        Log.e(TAG,"list is null \n<-------purchase history");
                    }else{
                        // A null list keeps the previous snapshot instead of clearing it.
                        history_purchase = list;
                        Log.e(TAG,"<-------purchase history");
                    }
                }
            };
            billingClient.queryPurchasesAsync(params, listener);
        }   
    }

	@Override
	public void setDebugMode(boolean isDebugMode) 
    {
        
    }

	@Override
	public String getSDKVersion() 
    {
        return "3";
	}

	@Override
	public String getPluginVersion() 
    {
        return "0.0.1";
	}


    /**
     * 
     * @param type  事件类型，目前有：购买：purchase，消耗：consume，商品列表：products
     * @param resultCode   构造给js的JSONObject。resultCode 查看 FAILED SUCCESS ERROR
     * @param msg 输入可以为String, Purchase, JSONArray
     * 其他信息，以JSON格式传给js
     */
    public void onEvent(String type, int resultCode, Object msg) {
        // Builds a JSON object per event type: purchase and consume successes carry signature,
        // original JSON and order id, while failures carry only the message text.
        Log.i("Iab", type);
        if (type.equals("purchase")) {
            // On success msg must be a Purchase; any other code is reported to the script layer as
            // FAILED.
            if(resultCode == SUCCESS) {
                Purchase p = (Purchase) msg;
                try {
                    JSONObject javascriptObject = new JSONObject();
                    javascriptObject.put("sign", p.getSignature());
                    javascriptObject.put("data", p.getOriginalJson());
                    javascriptObject.put("orderId", p.getOrderId());
                    javascriptObject.put("event", type);

                    Log.i("Iab", p.toString());
                    // Stored so that a later consume call has a purchase token to use.
                    mPurchase = p;
                    IAPWrapper.onPayResult(this, SUCCESS, javascriptObject.toString());
                } catch (Exception e) {
                    // Do nothing.
                }
            } else {
                JSONObject javascriptObject = null;
                try {
                    javascriptObject = new JSONObject();
                    javascriptObject.put("event", type);
                    javascriptObject.put("msg", msg.toString());
                } catch (Exception e) {
                    // Do nothing.
                }
                IAPWrapper.onPayResult(this, FAILED, javascriptObject.toString());
            }
        }else if (type.equals("consume")) {
            JSONObject javascriptObject = null;
            if(resultCode == SUCCESS) {
                Purchase p = (Purchase) msg;
                try {
                    javascriptObject = new JSONObject();
                    javascriptObject.put("sign", p.getSignature());
                    javascriptObject.put("data", p.getOriginalJson());
                    javascriptObject.put("orderId", p.getOrderId());
                    javascriptObject.put("event", type);
                } catch (Exception e) {
                    // Do nothing.
                }
            } else {
                try {
                    javascriptObject = new JSONObject();
                    javascriptObject.put("event", type);
                    javascriptObject.put("msg", msg.toString());
                } catch (Exception e) {
                    // Do nothing.
                }
            }
            // Cleared on both success and failure, so each stored purchase can be consumed at most
            // once.
            mPurchase = null;
            // FAILED and ERROR are both reported as FAILED.
            IAPWrapper.onPayResult(this, resultCode == SUCCESS ? SUCCESS : FAILED, javascriptObject.toString());
        }else if (type.equals("products")) {
            JSONObject javascriptObject = null;
            try {
                javascriptObject = new JSONObject();
                javascriptObject.put("event", "products");
                // On this path msg is expected to be the JSONArray built by productCallback.
                javascriptObject.put("data", (JSONArray) msg);
            } catch (Exception e) {
                // Do nothing.
            }
            
            IAPWrapper.onPayResult(this, SUCCESS, javascriptObject.toString());
        }else {
            IAPWrapper.onPayResult(this, -1, "{\"event\":\"unknow\"");
        }
    }

    /**
     * Queries all ids as one-time products in a single asynchronous request; the callback fills
     * the cache, retries a pending pay, and announces new products.
     */
    private void queryProductDetail(List<String> productList) {
        List<QueryProductDetailsParams.Product> productquery = new ArrayList<>();
        for(String p: productList){
            productquery.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(p)
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        }
        QueryProductDetailsParams queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(productquery)
                .build();
        ProductDetailsResponseListener prc = new ProductDetailsResponseListener(){

            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                // On a failed query a pending pay is cleared and reported as "product not found"
                // so the caller is not left waiting.
                if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK){
                    Log.e(TAG,billingResult.getDebugMessage());
                    if(mPurchaseProduct != null){
                        mPurchaseProduct = null;
                        onEvent("purchase", FAILED, "product not found");
                    }
                    return;
                }
                int new_product=0;
                if (list != null) {
                    for (ProductDetails pd: list){
                        // Only ids not yet cached are counted, so re-querying known products
                        // raises no new products event.
                        if(!productMap.containsKey(pd.getProductId())){
                            new_product +=1;
                            productMap.put(pd.getProductId(),pd);
                        }
                        
                    }
                }
                // A pending pay whose product is still missing after the query fails; otherwise
                // pay runs again and now finds the details in the cache.
                if(mPurchaseProduct != null){
                    if(getProductFromCache(mPurchaseProduct) == null) {
                        mPurchaseProduct = null;
                        onEvent("purchase", FAILED, "product not found");
                        return;
                    }else{
                        pay(mPurchaseProduct);
                    }
                }
                // Example: init caches several products, so an event is sent; a later pay lookup
                // for an already cached id adds nothing and sends none.
                if(new_product > 0 ){
                    productCallback();
                }
            }
        };
        
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, prc); 
    }

    /**
     * Purchases that are not PURCHASED, such as pending ones, are neither acknowledged nor
     * reported.
     */
    private void handlePurchase(Purchase purchase) {
        if(purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        if(!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acp = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
            AcknowledgePurchaseResponseListener l = new AcknowledgePurchaseResponseListener(){

                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    // Dispatches whatever the acknowledge result is, so a failed acknowledgement
                    // still reports the purchase.
                    dispatchPurchase(purchase);
                }
            };
            billingClient.acknowledgePurchase(acp, l);
        }else{
            dispatchPurchase(purchase);
        }

    }

    /**
     * Sends the whole cache as a JSON array, not only the products added by the last query.
     */
    private void productCallback() {
        JSONArray jsonArray = new JSONArray();
        Set<String> keys = productMap.keySet();
        
        
        for (String key : keys) {
            ProductDetails _product = productMap.get(key);
            if(_product==null)continue;
            try {
                JSONObject item = new JSONObject();
                
                
                // Price fields come from the one-time offer, matching the INAPP type used in every
                // query.
                ProductDetails.OneTimePurchaseOfferDetails opd = _product.getOneTimePurchaseOfferDetails();
                String productID = _product.getProductId();
                String _price = opd.getFormattedPrice();
                // Price in micro-units of the currency, so a price of 0.99 is sent as 990000.
                Long _price_amount_micros = opd.getPriceAmountMicros();
                String _price_currency_code = opd.getPriceCurrencyCode();

                String _type = _product.getProductType();
                String _title = _product.getTitle();
                String _description = _product.getDescription();

                
                item.put("productId",productID);
                item.put("price",_price);
                item.put("price_amount_micros",_price_amount_micros);
                item.put("price_currency_code",_price_currency_code);
                item.put("type",_type);
                item.put("title",_title);
                item.put("description",_description);
                
                jsonArray.put(item);

                
                
            } catch (JSONException e) {
                Log.d(TAG, e.toString());
            }
        }

        // The array may be partial, since an item whose JSON fails to build is logged and skipped.
        onEvent("products", SUCCESS, jsonArray);
    }

    /**
     * 处理购买事件，如果mPurchaseProduct为空则代表不是程序主动发起的购买请求。
     * 解析出购买事件内的商品是否与程序主动发起的购买请求的商品相同。
     */
    private void dispatchPurchase(Purchase purchase){
        // mPurchaseProduct stays set after an OK update with a matching product, so it is still
        // available here when the acknowledgement callback arrives later.
        if(mPurchaseProduct == null){
            return;
        }
        // Clearing mPurchaseProduct only after a match means a second matching purchase in the
        // same update is not reported again.
        if(purchase.getProducts().contains(mPurchaseProduct)){
            onEvent("purchase", SUCCESS, purchase);
            mPurchaseProduct = null;
        }
    }

    // listener
    @Override
    public void onBillingServiceDisconnected() {
        // The service dropped the connection; reconnect retries with growing delay.
        reconnect();
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Only a successful setup resets the backoff; init runs whatever the result.
        if(billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
        {
            reconnect_delay = 1000;
        }
        init();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // 没有调用过pay
        if(mPurchaseProduct == null) return;
        // Every listed code except USER_CANCELED leaves mPurchaseProduct to be cleared at the end
        // of the method; the OK and ITEM_ALREADY_OWNED matching paths return early and keep it for
        // dispatchPurchase.
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                Log.e(TAG,"支付不可用");
                onEvent("purchase", FAILED, "billing unavailable");
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                Log.e(TAG,"当前物品尚未获得");
                onEvent("purchase", FAILED, "item not owned");
                break;
            case BillingClient.BillingResponseCode.OK:
                // Every purchase in the list is acknowledged, even those for other products, but
                // only the requested product counts as a match.
                boolean prod_match = false;
                if (list != null) {
                    for(Purchase p :list ){
                        if(p.getProducts().contains(mPurchaseProduct)){
                            prod_match = true;
                        }
                        handlePurchase(p);
                    }
                }

                // Returning keeps mPurchaseProduct set, because handlePurchase may report success
                // later from the acknowledgement callback.
                if(prod_match) return;
                onEvent("purchase", FAILED, "product not match");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                prod_match = false;
                // The store may omit the list here, so the snapshot from queryPurchases is used to
                // find the owned purchase.
                if(list == null) list = history_purchase;
                // With an empty or missing list the failure is reported as "item already owned"
                // rather than "product not match".
                if (list != null && list.size() > 0) {
                    for(Purchase p :list ){
                        if(p.getProducts().contains(mPurchaseProduct)){
                            prod_match = true;
                        }
                        handlePurchase(p);
                    }
                    if(prod_match) return;
                    onEvent("purchase", FAILED, "product not match");
                    break;
                }
                onEvent("purchase", FAILED, "item already owned");
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                Log.e(TAG,"商品不可用");
                onEvent("purchase", FAILED, "item unavailable");
                break;
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                Log.e(TAG,"服务超时");
                onEvent("purchase", FAILED, "service timeout");
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                Log.e(TAG,"版本不支持");
                onEvent("purchase", FAILED, "feature not supported");
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                Log.e(TAG,"服务不可用");
                onEvent("purchase", FAILED, "service unavailable");
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                // 连接已断开，尝试重连
                Log.e(TAG,"与支付服务的链接已断开");
                onEvent("purchase", FAILED, "service_disconnected");
                reconnect();
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:               
                // 用户手动取消
                Log.e(TAG,"用户取消");
                // Cleared before onEvent; the final clearing below would also do it.
                mPurchaseProduct = null;
                onEvent("purchase", FAILED, "user canceled");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                // API 调用参数错误
                onEvent("purchase", FAILED, "developer error");
                break;
            case BillingClient.BillingResponseCode.ERROR:
                // 其他fatal error
                onEvent("purchase", FAILED, "error");
                break;
            // Other codes raise no event, so the caller gets no result for them, and the pending
            // product is still cleared below.
            default:
                break;
        }
        // Ends the pending pay request for every path that breaks out of the switch.
        mPurchaseProduct = null;
    }
}
