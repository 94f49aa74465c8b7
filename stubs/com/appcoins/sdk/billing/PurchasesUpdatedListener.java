/* Stand-in for the AppCoins billing SDK, which no registry here serves: only the members the pay SDK calls. */
package com.appcoins.sdk.billing;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
