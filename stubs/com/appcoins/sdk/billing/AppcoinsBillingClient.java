/* Stand-in for the AppCoins billing SDK, which no registry here serves: only the members the pay SDK calls. */
package com.appcoins.sdk.billing;

import android.app.Activity;

import com.appcoins.sdk.billing.listeners.AppCoinsBillingStateListener;
import com.appcoins.sdk.billing.listeners.ConsumeResponseListener;
import com.appcoins.sdk.billing.listeners.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Answers unpaid: a billing flow is cancelled by the user unless a test has called payNextFlow().
 * The owned purchases are kept for the whole process, as one billing service on a device keeps
 * them for every client.
 */
public class AppcoinsBillingClient {

    private static final List<Purchase> owned = new CopyOnWriteArrayList<>();
    private static volatile boolean payNextFlow;
    private static volatile boolean failNextSetup;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile AppCoinsBillingStateListener stateListener;
    private volatile boolean ready;

    public AppcoinsBillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /** Test control only: the next billing flow of any client is paid. */
    public static void payNextFlow() {
        payNextFlow = true;
    }

    /** Test control only: the next connection of any client fails to set up, as with no wallet installed. */
    public static void failNextSetup() {
        failNextSetup = true;
    }

    /** Test control only: the billing service drops this client. */
    public void disconnect() {
        ready = false;
        stateListener.onBillingServiceDisconnected();
    }

    public void startConnection(AppCoinsBillingStateListener listener) {
        stateListener = listener;
        ready = !failNextSetup;
        failNextSetup = false;
        // Setup is reported synchronously inside startConnection here, whereas the real client
        // binds the wallet's billing service and reports later.
        listener.onBillingSetupFinished((ready ? ResponseCode.OK : ResponseCode.BILLING_UNAVAILABLE).getValue());
    }

    public boolean isReady() {
        return ready;
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> purchases = new ArrayList<>();
        int responseCode = ResponseCode.USER_CANCELED.getValue();
        if (payNextFlow) {
            payNextFlow = false;
            Purchase purchase = new Purchase(UUID.randomUUID().toString(), UUID.randomUUID().toString(),
                    params.getSku(), params.getSkuType(), params.getDeveloperPayload());
            owned.add(purchase);
            purchases.add(purchase);
            responseCode = ResponseCode.OK.getValue();
        }
        // The result goes straight to the listener with no wallet screen, whereas the real client
        // opens a payment activity and reports when it returns.
        purchasesUpdatedListener.onPurchasesUpdated(responseCode, purchases);
        return ResponseCode.OK.getValue();
    }

    public PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (purchase.getItemType().equals(skuType)) {
                purchases.add(purchase);
            }
        }
        return new PurchasesResult(purchases);
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
        for (Purchase purchase : owned) {
            if (purchase.getToken().equals(purchaseToken) && owned.remove(purchase)) {
                // The consume answer comes on the calling thread here, not asynchronously as with
                // the real client.
                listener.onConsumeResponse(ResponseCode.OK.getValue(), purchaseToken);
                return;
            }
        }
        listener.onConsumeResponse(ResponseCode.ITEM_NOT_OWNED.getValue(), purchaseToken);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getMoreItemSkus()) {
            details.add(new SkuDetails(params.getItemType(), sku));
        }
        listener.onSkuDetailsResponse(ResponseCode.OK.getValue(), details);
    }
}
