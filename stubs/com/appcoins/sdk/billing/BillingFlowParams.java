/* Stand-in for the AppCoins billing SDK, which no registry here serves: only the members the pay SDK calls. */
package com.appcoins.sdk.billing;

public class BillingFlowParams {

    private final String sku;
    private final String skuType;
    private final String developerPayload;

    public BillingFlowParams(String sku, String skuType, String price, String developerPayload, String type) {
        this.sku = sku;
        this.skuType = skuType;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getSkuType() {
        return skuType;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
