/*
 * Robolectric tests that install CatappultPayApplication against the billing client in the stubs
 * folder and a local MockWebServer that answers verify requests, then check outcomes through four
 * channels: the listener's answers queue, order states in the Room database "orderDB", the
 * requests the server recorded, and toasts. setUp must clear the SDK's static fields before each
 * test, because otherwise a later install would see the previous test's client and database.
 * Results can arrive after the triggering call returns, so every check polls with a 10-second
 * limit instead of asserting at once.
 */
package com.dalvaria.catappultpaysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import androidx.room.Room;

import com.appcoins.sdk.billing.AppcoinsBillingClient;
import com.appcoins.sdk.billing.BillingFlowParams;
import com.appcoins.sdk.billing.ResponseCode;
import com.dalvaria.catappultpaysdk.db.OrderDao;
import com.dalvaria.catappultpaysdk.db.OrderDataBase;
import com.dalvaria.catappultpaysdk.db.model.LocalOrder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class CatappultPayApplicationTest {

    /**
     * JUnit 4 builds a new instance for each test, so every test gets its own server and port, and
     * tearDown shuts it down.
     */
    private final MockWebServer verifyServer = new MockWebServer();
    /**
     * The listener adds one string per callback, and tests poll in that order; onFail(6), for
     * example, adds "fail 6".
     */
    private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
    private final CatappultPayApplication.PurchaseUpdateListener listener =
            new CatappultPayApplication.PurchaseUpdateListener() {
                @Override
                public void onSuccess() {
                    answers.add("success");
                }

                @Override
                public void onCancel() {
                    answers.add("cancel");
                }

                @Override
                public void onFail(int errCode) {
                    answers.add("fail " + errCode);
                }
            };
    /**
     * Both flags are volatile because the MockWebServer dispatcher reads them on its own threads
     * while a test changes them between purchases.
     */
    private volatile boolean verifyOk = true;
    private volatile int verifyCode = 200;
    private Application app;
    private Activity activity;
    private OrderDao orders;

    @Before
    public void setUp() throws Exception {
        // The SDK keeps its state in static fields: start each test as a new process would.
        for (String name : new String[]{"isInit", "cab", "DB", "initDownLatch"}) {
            sdkField(name).set(null, name.equals("isInit") ? false : null);
        }
        // The game's verify server answers from the sku; every test names its order "order-<sku>".
        verifyServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // With verifyOk, a request with sku=coin gets developerPayload "order-coin", the
                // payload buyPaid gave that purchase; otherwise the body carries status 1, sent
                // with whatever verifyCode holds.
                String sku = request.getRequestUrl().queryParameter("sku");
                return new MockResponse().setResponseCode(verifyCode).setBody(verifyOk
                        ? "{\"status\":0,\"developerPayload\":\"order-" + sku + "\"}"
                        : "{\"status\":1,\"retData\":\"fail\"}");
            }
        });
        verifyServer.start();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).get();
        // Tests read the orders the SDK writes, so this name must match the database the SDK
        // opens; allowMainThreadQueries lets the test thread query directly.
        orders = Room.databaseBuilder(app, OrderDataBase.class, "orderDB").allowMainThreadQueries().build().orderDao();
    }

    @After
    public void tearDown() throws IOException {
        verifyServer.shutdown();
    }

    @Test
    public void installConsumesLeftPurchasesAndReverifiesPaidOrders() throws Exception {
        // Seeds gold in state 0 with empty purchase fields and gem in state 2 with a purchase id
        // and token; only gold then gets an owned, unconsumed purchase in the billing service.
        orders.insertOneOrder(new LocalOrder("order-gold", 0, "", "", "", "inapp", "order-gold", "gold"));
        orders.insertOneOrder(new LocalOrder("order-gem", 2, "gp-1", "gem-token", "", "inapp", "order-gem", "gem"));
        payOutsideTheSdk("gold");

        install();

        awaitState("order-gold", 3);
        awaitState("order-gem", 3);
    }

    @Test
    public void installAgainAfterAFailedSetupConnects() throws Exception {
        // The first install's connection reports BILLING_UNAVAILABLE, and only that one, because
        // the stub clears the flag.
        AppcoinsBillingClient.failNextSetup();
        install();

        // The second install runs on a daemon thread joined for 10 seconds, so a hang fails the
        // assert instead of blocking the suite or keeping the JVM alive.
        Thread again = new Thread(this::install);
        again.setDaemon(true);
        again.start();
        again.join(10_000);
        assertFalse("install hangs after a failed setup", again.isAlive());
        CatappultPayApplication.startPurchase(activity, "jade", "order-jade");
        assertEquals("cancel", answers.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void paidPurchaseMovesItsOrderToVerified() throws Exception {
        install();
        buyPaid("coin");
        awaitState("order-coin", 3);
        LocalOrder order = orders.getLocalOrder("order-coin");
        assertFalse(order.getPurchaseOrderId().isEmpty());
        // The path carries the sku and the token the order stored, which proves the purchase's
        // token reached the database before verification.
        assertEquals("/paymentcallback/catappult_new?sku=coin&purchaseToken=" + order.getPurchaseToken(),
                verifyServer.takeRequest(10, TimeUnit.SECONDS).getPath());

        verifyOk = false;
        buyPaid("ruby");
        // Recorded requests are taken first in, first out, so each purchase's request must be
        // drained before the next one's can be read.
        verifyServer.takeRequest(10, TimeUnit.SECONDS);
        // Waiting until OkHttp has no running calls lets the SDK handle the refused answer before
        // the state is read; the order must stay at 2.
        await(() -> CatappultPayApplication.client.dispatcher().runningCallsCount() == 0);
        assertEquals(2, orders.getLocalOrder("order-ruby").getOrderState());

        verifyCode = 503;
        buyPaid("onyx");
        // A sequence number counts requests on one connection from 0, so the assert below expects
        // amber's request to reuse the connection that carried onyx's 503.
        int failedOnConnection = verifyServer.takeRequest(10, TimeUnit.SECONDS).getSequenceNumber();
        await(() -> CatappultPayApplication.client.dispatcher().runningCallsCount() == 0);
        verifyCode = 200;
        verifyOk = true;
        buyPaid("amber");
        awaitState("order-amber", 3);
        assertEquals("a refused verify leaves its connection in use", failedOnConnection + 1,
                verifyServer.takeRequest(10, TimeUnit.SECONDS).getSequenceNumber());
    }

    @Test
    public void unpaidPurchaseCancelsAndOtherAnswersFail() throws Exception {
        install();
        // No payNextFlow, so the stub answers USER_CANCELED with an empty list, yet an order row
        // for "order-silver" must already exist in state 0.
        CatappultPayApplication.startPurchase(activity, "silver", "order-silver");

        assertEquals("cancel", answers.poll(10, TimeUnit.SECONDS));
        awaitToast("response code: 1 -> USER_CANCELED");
        assertEquals(0, orders.getLocalOrder("order-silver").getOrderState());

        // Calls the SDK's listener directly with ERROR (value 6) to check that codes other than
        // cancel reach onFail.
        CatappultPayApplication.purchasesUpdatedListener.onPurchasesUpdated(ResponseCode.ERROR.getValue(),
                new ArrayList<>());
        assertEquals("fail 6", answers.poll(10, TimeUnit.SECONDS));
        awaitToast("response code: 6 -> ERROR");

        // Buying the same sku with the same payload after a cancel must still move that order to
        // state 3.
        buyPaid("silver");
        awaitState("order-silver", 3);
    }

    @Test
    public void sdkConnectsAgainAfterTheServiceDisconnects() throws Exception {
        install();
        CatappultPayApplication.startPurchase(activity, "pearl", "order-pearl");
        assertEquals("cancel", answers.poll(10, TimeUnit.SECONDS));
        payOutsideTheSdk("pearl");

        ((AppcoinsBillingClient) sdkField("cab").get(null)).disconnect();

        // After the disconnect, the pearl purchase paid outside the SDK must still be handled, and
        // opal checks that buying works again.
        awaitState("order-pearl", 3);
        buyPaid("opal");
    }

    private void install() {
        // The base URL points at this test's server port; the stubbed factory ignores "key".
        CatappultPayApplication.install(app, "http://127.0.0.1:" + verifyServer.getPort(), "key", listener);
    }

    /** A purchase through the SDK that the billing service takes as paid; its order is "order-<sku>". */
    private void buyPaid(String sku) throws InterruptedException {
        // The flag is static, so it pays the next flow of any client, here the SDK's.
        AppcoinsBillingClient.payNextFlow();
        CatappultPayApplication.startPurchase(activity, sku, "order-" + sku);
        assertEquals("success", answers.poll(10, TimeUnit.SECONDS));
    }

    /** A purchase paid through the billing service that the SDK has not consumed yet. */
    private void payOutsideTheSdk(String sku) {
        AppcoinsBillingClient.payNextFlow();
        // A separate client with a no-op listener, so the SDK hears nothing of this purchase; only
        // the stub's shared owned list keeps it, with payload "order-<sku>".
        new AppcoinsBillingClient((code, purchases) -> { })
                .launchBillingFlow(activity, new BillingFlowParams(sku, "inapp", null, "order-" + sku, "BDS"));
    }

    private static Field sdkField(String name) throws NoSuchFieldException {
        // A renamed SDK field makes getDeclaredField throw NoSuchFieldException, failing every
        // test in setUp.
        Field field = CatappultPayApplication.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private void awaitState(String payload, int state) throws InterruptedException {
        await(() -> {
            LocalOrder order = orders.getLocalOrder(payload);
            return order != null && order.getOrderState() == state;
        });
    }

    private void awaitToast(String text) throws InterruptedException {
        await(() -> {
            // Toasts are posted to the main looper, so it must run idle before the latest toast
            // can be read.
            shadowOf(Looper.getMainLooper()).idle();
            return text.equals(ShadowToast.getTextOfLatestToast());
        });
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms; after 10 seconds the assertTrue fails with "timed out".
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
