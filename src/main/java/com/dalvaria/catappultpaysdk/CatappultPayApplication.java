/*
 * Wraps the AppCoins billing client as a static singleton that keeps a local Room record of each
 * in-app order and drives it through purchase, consumption and server verification. install stores
 * the configuration and starts the connection; once setup succeeds, the state listener retries
 * leftover purchases and unverified local orders. A purchase record moves from onPurchasesUpdated
 * to consumeAsync, then to consumeResponseListener, then to validateOrder, with its state set to
 * 1, 2 and 3 along the way. All state lives in static fields shared by these callbacks and the
 * worker threads they start.
 */
package com.dalvaria.catappultpaysdk;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.room.Room;

import com.appcoins.sdk.billing.AppcoinsBillingClient;
import com.appcoins.sdk.billing.BillingFlowParams;
import com.appcoins.sdk.billing.Purchase;
import com.appcoins.sdk.billing.PurchasesUpdatedListener;
import com.appcoins.sdk.billing.ResponseCode;
import com.appcoins.sdk.billing.SkuDetails;
import com.appcoins.sdk.billing.SkuDetailsParams;
import com.appcoins.sdk.billing.helpers.CatapultBillingAppCoinsFactory;
import com.appcoins.sdk.billing.listeners.AppCoinsBillingStateListener;
import com.appcoins.sdk.billing.listeners.ConsumeResponseListener;
import com.appcoins.sdk.billing.listeners.SkuDetailsResponseListener;
import com.appcoins.sdk.billing.types.SkuType;
import com.dalvaria.catappultpaysdk.db.OrderDataBase;
import com.dalvaria.catappultpaysdk.db.model.LocalOrder;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

/**
 * Holds no instance state; every member is static, so one billing connection and one order
 * database serve the whole process.
 */
public class CatappultPayApplication {

    private static final String TAG = "CatappultPayApplication";


    /**
     * Full verification endpoint built by install; validateOrder appends the query string to it.
     */
    public static String verifyUrl;
    //必须在Application创建联系


    private static WeakReference<Application> applicationWeakReference;
    /**
     * Set only by a successful setup callback and cleared on disconnect; volatile because it is
     * written from billing callbacks and read in initCab.
     */
    private static volatile boolean isInit;
    /**
     * Built once and reused across reconnects; startPurchase, checkPendingConsumable and the
     * listeners dereference it, so install must run before any of them.
     */
    private static AppcoinsBillingClient cab;
    private static PurchaseUpdateListener mListener;
    /**
     * Order database shared by the UI thread, worker threads and the HTTP callback thread.
     */
    private static OrderDataBase DB;
    /**
     * Makes a caller of initCab wait for the previous connection attempt to report, so two setups
     * never run at once.
     */
    private static CountDownLatch initDownLatch;

    /**
     * Must be called before startPurchase; base64EncodedPublicKey is assigned before initCab
     * because the billing client is built from it.
     */
    public static void install(Application application, String verifyBaseUrl, final String publicKey, PurchaseUpdateListener listener) {
        // For a base "B", verifyUrl becomes "B/paymentcallback/catappult_new".
        verifyUrl = verifyBaseUrl + "/paymentcallback/catappult_new";
        mListener = listener;
        base64EncodedPublicKey = publicKey;
        applicationWeakReference = new WeakReference<>(application);
        // The interceptor is the same instance already attached to client, so setting its level
        // here turns off HTTP logging for every later request.
        heavyClientLogger.setLevel(HttpLoggingInterceptor.Level.NONE);
        initCab(application);
    }

    /**
     * Blocks on the current latch (if any), then returns early when already connected; otherwise
     * it opens the database, arms a fresh latch and starts connecting.
     */
    private static void initCab(Application application) {
        // The latch is counted down by onBillingSetupFinished on success or failure, or by
        // onBillingServiceDisconnected, so this wait ends once the earlier attempt has reported.
        if (initDownLatch != null) {
            try {
                initDownLatch.await();
            } catch (InterruptedException e) {
                Log.d(TAG, "初始化Cab失败",e);
            }
        }
        if (isInit) return;
        if (DB == null) {
            // allowMainThreadQueries lets the DAO calls in the listeners run on the main thread
            // without Room throwing.
            DB = Room.databaseBuilder(application, OrderDataBase.class, "orderDB").allowMainThreadQueries().build();
        }
        initDownLatch = new CountDownLatch(1);
        if (cab == null) {
            cab = CatapultBillingAppCoinsFactory.BuildAppcoinsBilling(application, base64EncodedPublicKey, purchasesUpdatedListener);
        }
        // startConnection is repeated on every attempt, including reconnects after a disconnect,
        // even though the client is reused.
        cab.startConnection(appCoinsBillingStateListener);
    }


    private void checkSubscriptions() {
    }

    /**
     * Finds in-app purchases the store still holds, attaches their order id, token and SKU to the
     * matching local record, marks it state 1 and consumes each one, which continues the normal
     * chain.
     */
    private static void checkPendingConsumable() {
        Log.d(TAG, "开始检查未消耗的订单");
        // The purchase query and the DAO writes run on a new thread so the setup callback returns
        // at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Purchase p : cab.queryPurchases(SkuType.inapp.toString()).getPurchases()) {
                    Log.d(TAG, "未消耗订单：sku:" + p.getSku() + " token:" + p.getToken() + " devPayload:" + p.getDeveloperPayload() + " orderId:" + p.getOrderId());
                    if (DB!=null&&DB.orderDao()!=null){
                        LocalOrder localOrder = DB.orderDao().getLocalOrder(p.getDeveloperPayload());
                        if (localOrder != null) {
                            Log.d(TAG, "本地订单不为空");
                            localOrder.setPurchaseOrderId(p.getOrderId());
                            localOrder.setPurchaseToken(p.getToken());
                            localOrder.setDeveloperPayload(p.getDeveloperPayload());
                            localOrder.setSku(p.getSku());
                            localOrder.setOrderState(1);
                            DB.orderDao().updateOrder(localOrder);
                        }
                    }else{
                        Log.d(TAG, "未消耗订单：DB ==null || db.orderDao 为空");
                    }
                    // Consumption is requested even when no local record matches;
                    // consumeResponseListener then simply finds no order by token and stops.
                    cab.consumeAsync(p.getToken(), CatappultPayApplication.consumeResponseListener);
                }
            }
        }).start();

    }

    /**
     * Re-sends verification for each order the DAO reports as unfinished, e.g. ones consumed
     * before an earlier verification request failed.
     */
    private static void checkLocalPendingPurchase() {
        Log.d(TAG, "检查本地没有处理的订单");
        if (DB != null) {
            List<LocalOrder> unFinishedOrders = DB.orderDao().getUnFinishedOrders();
            if (unFinishedOrders != null && !unFinishedOrders.isEmpty()) {
                for (LocalOrder p : unFinishedOrders) {
                    Log.d(TAG, "支付成功，但是没有验单：sku:" + p.getSku() + " token:" + p.getPurchaseToken() + " devPayload:" + p.getDeveloperPayload() + " LocalOrderId:" + p.getLocalOrderId() + " purchaseOrderId:" + p.getPurchaseOrderId());
                    validateOrder(p.getSku(),p.getPurchaseToken());
                }
            }
        }
    }

    /**
     * Sends an asynchronous GET to verifyUrl and, on an accepted reply, sets the local order named
     * by the reply's developerPayload to state 3; failures are only logged, and the order stays as
     * it was for the next setup pass.
     */
    private static void validateOrder(String sku, String token) {

        // SKU and token are appended as given: sku "gold" with token "t1" gives verifyUrl +
        // "?sku=gold&purchaseToken=t1".
        String url = verifyUrl + "?sku=" + sku + "&purchaseToken=" + token;
        Log.d(TAG, "开始验单，请求地址:" + url);
        final Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "验单失败:" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a 2xx reply is parsed; string() reads the whole body, so the other branch
                // closes the response itself.
                if (response.isSuccessful()) {
                    String responseStr = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(responseStr);
                        int status = jsonObject.optInt("status");
                        String retData = jsonObject.optString("retData");
                        // The reply is rejected only when status is non-zero and retData is not
                        // "success" at once; {"status":0} or {"status":5,"retData":"success"} both
                        // pass.
                        if (status != 0 && !"success".equals(retData)) {
                            Log.d(TAG, "本地订单验单失败");
                        } else {
                            Log.d(TAG, "验单成功:");
                            String devPayLoad = jsonObject.optString("developerPayload");
                            // The order is looked up by the payload echoed in the server reply,
                            // not by the token sent, so a reply without developerPayload updates
                            // nothing.
                            LocalOrder localOrder = DB.orderDao().getLocalOrder(devPayLoad);
                            if (localOrder!=null){
                                localOrder.setOrderState(3);
                                DB.orderDao().updateOrder(localOrder);
                            }
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "exception :" + "validateOrder", e);
                    }
                } else {
                    Log.d(TAG, "本地订单验单失败:");
                    response.close();
                }
            }
        });

    }


    /**
     * Returns silently when the client is not ready; otherwise it records a state-0 local order
     * and launches the store's flow, whose outcome arrives in onPurchasesUpdated.
     */
    public static void startPurchase(final Activity activity, final String sku, final String developerPayload) {
        if (!cab.isReady()) {
            Log.d(TAG, "Billing service is not ready yet to make purchases.");
            return;
        }
        Log.d(TAG, "Launching purchase flow.");

        final String skuType = SkuType.inapp.toString();
        final String price = null;
        final String type = "BDS";
        final BillingFlowParams params = new BillingFlowParams(sku, skuType, price, developerPayload, type);

        // The insert happens before launchBillingFlow so onPurchasesUpdated can find the record by
        // the same developerPayload; both run off the caller's thread.
        new Thread(()->{
            LocalOrder order = new LocalOrder(developerPayload,0,"","","",SkuType.inapp.toString(),developerPayload,sku);
            DB.orderDao().insertOneOrder(order);
            int responseCode = cab.launchBillingFlow(activity, params);

            Log.d(TAG, "Error purchasing with response code : " + responseCode);

            // Only a failed launch is reported here; success and cancellation are reported later
            // through purchasesUpdatedListener.
            if (responseCode != ResponseCode.OK.getValue()) {
                if (mListener != null) {
                    mListener.onFail(responseCode);
                }
            }
        }).start();

    }


    /**
     * Requests details for an empty SKU list; the results go only to skuDetailsResponseListener,
     * which logs them.
     */
    private static void queryInapps() {
        final ArrayList<String> inAppSkus = new ArrayList<>();
        final SkuDetailsParams queryInApps = new SkuDetailsParams();
        queryInApps.setItemType(SkuType.inapp.toString());
        queryInApps.setMoreItemSkus(inAppSkus);
        cab.querySkuDetailsAsync(queryInApps, skuDetailsResponseListener);
    }

    private static void querySubs() {
        final ArrayList<String> subsSkus = new ArrayList<>();
        final SkuDetailsParams querySubs = new SkuDetailsParams();
        querySubs.setItemType(SkuType.subs.toString());
        querySubs.setMoreItemSkus(subsSkus);
        cab.querySkuDetailsAsync(querySubs, skuDetailsResponseListener);
    }


    static HttpLoggingInterceptor heavyClientLogger = new HttpLoggingInterceptor();

    /**
     * Allows TLS 1.2, 1.1 and 1.0 with all enabled cipher suites; cleartextSpec is also passed to
     * client, so plain HTTP verification URLs are accepted.
     */
    static ConnectionSpec tlsSpec = new ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS)
            .tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0)
            .allEnabledCipherSuites()
            .build();
    static ConnectionSpec cleartextSpec = new ConnectionSpec.Builder(ConnectionSpec.CLEARTEXT).build();

    /**
     * Shared client for every verification call, with 10-second write and read timeouts.
     */
    final static OkHttpClient client = new OkHttpClient.Builder()
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .addInterceptor(heavyClientLogger)
            .connectionSpecs(Arrays.asList(tlsSpec, cleartextSpec))
            .build();
    /**
     * Only logs the details; an OK reply with an empty or null list stops after a single log line.
     */
    static SkuDetailsResponseListener skuDetailsResponseListener = new SkuDetailsResponseListener() {
        @Override
        public void onSkuDetailsResponse(int responseCode, final List<SkuDetails> skusDetailList) {
            if (responseCode == ResponseCode.OK.getValue()) {
                Log.d(TAG, "查询商品详情成功!");
                if (skusDetailList == null || skusDetailList.isEmpty()) {
                    Log.d(TAG, "查询商品详情成功!返回值为空");
                    return;
                }
                // Numbers entries from 1, so the first detail is logged as "skuDetail:1".
                int i = 0;
                for (SkuDetails skuDetails : skusDetailList) {
                    i += 1;
                    Log.d(TAG, "skuDetail:" + i + "\n" + skuDetails.toString());
                }
            } else {
                Log.d(TAG, "查询商品详情失败!" + responseCode + " message:" + ResponseCode.values()[responseCode].name());
            }

        }
    };


    /**
     * On a successful consume, marks the order found by token as state 2 and starts verification;
     * a failed consume leaves the record at state 1.
     */
    static ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(final int responseCode, final String purchaseToken) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchaseToken + ", result: " + responseCode);
            if (responseCode == ResponseCode.OK.getValue()) {
                Log.d(TAG, "Consumption successful. Provisioning.");
                LocalOrder localOrder = null;
                if (DB != null && DB.orderDao() != null)
                    localOrder = DB.orderDao().getLocalOrderByToken(purchaseToken);
                if (localOrder != null) {
                    localOrder.setOrderState(2);
                    DB.orderDao().updateOrder(localOrder);
                    Log.d(TAG, "支付成功,消耗成功：sku:" + localOrder.getSku() + " token:" + localOrder.getPurchaseToken() + " devPayload:" + localOrder.getDeveloperPayload() + " LocalOrderId:" + localOrder.getLocalOrderId() + " purchaseOrderId:" + localOrder.getPurchaseOrderId());
                    validateOrder(localOrder.getSku(),purchaseToken);
                }
            } else {
                Log.d(TAG, "Error while consuming token: " + purchaseToken);
            }
            Log.d(TAG, "End consumption flow.");
        }
    };


    /**
     * Filled in by install before the billing client is built from it.
     */
    static String base64EncodedPublicKey = "";

    /**
     * On OK, every returned purchase notifies mListener, copies its store data into the local
     * order found by developer payload, sets state 1 and is consumed; any other code is reported
     * as cancel or failure and shown in a toast.
     */
    static PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {

        @Override
        public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
            if (responseCode == ResponseCode.OK.getValue()) {
                for (Purchase purchase : purchases) {
                    if (mListener != null) {
                        mListener.onSuccess();
                    }
                    final String purchaseToken = purchase.getToken();
                    Log.d(TAG, "支付成功：sku:" + purchase.getSku() + " token:" + purchase.getToken() + " devPayload:" + purchase.getDeveloperPayload() + " orderId:" + purchase.getOrderId());
                    // The record was inserted by startPurchase with this developer payload and is
                    // used without a null check.
                    LocalOrder localOrder = DB.orderDao().getLocalOrder(purchase.getDeveloperPayload());
                    localOrder.setPurchaseOrderId(purchase.getOrderId());
                    localOrder.setPurchaseToken(purchase.getToken());
                    localOrder.setDeveloperPayload(purchase.getDeveloperPayload());
                    localOrder.setSku(purchase.getSku());
                    localOrder.setOrderState(1);
                    DB.orderDao().updateOrder(localOrder);
                    cab.consumeAsync(purchaseToken, consumeResponseListener);
                }
            } else {
                // The following if/else is the body of this if, so onCancel and onFail are called
                // only when a listener is set, while the toast below is shown either way.
                if (mListener != null)
                    if (responseCode == ResponseCode.USER_CANCELED.getValue()) {
                        mListener.onCancel();
                    } else {
                        mListener.onFail(responseCode);
                    }
                // The toast is posted to the main looper because this callback may run on a thread
                // without a Looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(applicationWeakReference.get(), String.format(Locale.ENGLISH, "response code: %d -> %s", responseCode, ResponseCode.values()[responseCode].name()), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    };

    /**
     * Reports each connection result to initDownLatch, runs the recovery passes after a successful
     * setup and reconnects after a disconnect.
     */
    static AppCoinsBillingStateListener appCoinsBillingStateListener = new AppCoinsBillingStateListener() {

        @Override
        public void onBillingSetupFinished(int responseCode) {
            // A failed setup still releases the latch so a waiting initCab can continue; isInit
            // stays false, so the next initCab call tries again.
            if (responseCode != ResponseCode.OK.getValue()) {
                Log.d(TAG, "Problem setting up in-app billing:" + responseCode);
                if (initDownLatch != null) {
                    initDownLatch.countDown();
                }
                return;
            }
            // Hooray, IAB is fully set up!
            isInit = true;
            if (initDownLatch != null) {
                initDownLatch.countDown();
            }

            // Store-side leftovers are consumed first, on a background thread, while local
            // unverified orders are re-sent for verification straight away.
            checkPendingConsumable();
            checkLocalPendingPurchase();

            queryInapps();

            Log.d(TAG, "Setup successful." + "Querying inventory");
        }

        @Override
        public void onBillingServiceDisconnected() {
            Log.d(TAG, "Billing:Message: Disconnected");
            // Clearing isInit and the latch before reconnecting lets initCab skip the wait and
            // start a fresh attempt.
            isInit = false;
            if (initDownLatch != null) {
                initDownLatch.countDown();
                initDownLatch = null;
            }
            if (applicationWeakReference != null && applicationWeakReference.get() != null) {
                // Reconnects only while the application is still reachable through the weak
                // reference.
                initCab(applicationWeakReference.get());
            }
        }
    };



    /**
     * Receives purchase outcomes: onSuccess once per purchase reported OK, onCancel for
     * USER_CANCELED, and onFail with the response code otherwise.
     */
    public interface PurchaseUpdateListener {
        void onSuccess();

        void onCancel();

        void onFail(int errCode);
    }
}
