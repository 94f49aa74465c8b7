/* Stand-in for the AppCoins billing SDK, which no registry here serves: only the members the pay SDK calls. */
package com.appcoins.sdk.billing.helpers;

import android.content.Context;

import com.appcoins.sdk.billing.AppcoinsBillingClient;
import com.appcoins.sdk.billing.PurchasesUpdatedListener;

public class CatapultBillingAppCoinsFactory {

    /**
     * Context and key go unused here, unlike the real factory.
     */
    public static AppcoinsBillingClient BuildAppcoinsBilling(Context context, String base64EncodedPublicKey,
                                                             PurchasesUpdatedListener listener) {
        return new AppcoinsBillingClient(listener);
    }
}
