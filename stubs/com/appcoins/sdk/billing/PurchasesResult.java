/* Stand-in for the AppCoins billing SDK, which no registry here serves: only the members the pay SDK calls. */
package com.appcoins.sdk.billing;

import java.util.List;

/** What queryPurchases returns. */
public class PurchasesResult {

    private final List<Purchase> purchases;

    /**
     * No response code, unlike the real result.
     */
    public PurchasesResult(List<Purchase> purchases) {
        this.purchases = purchases;
    }

    public List<Purchase> getPurchases() {
        return purchases;
    }
}
