/* Stand-in for the AppCoins billing SDK, which no registry here serves: only the members the pay SDK calls. */
package com.appcoins.sdk.billing;

/**
 * Only type and sku; real details also carry price and title.
 */
public class SkuDetails {

    private final String itemType;
    private final String sku;

    public SkuDetails(String itemType, String sku) {
        this.itemType = itemType;
        this.sku = sku;
    }

    @Override
    public String toString() {
        return "SkuDetails{itemType=" + itemType + ", sku=" + sku + "}";
    }
}
