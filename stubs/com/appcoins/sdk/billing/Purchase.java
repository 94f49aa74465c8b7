/* Stand-in for the AppCoins billing SDK, which no registry here serves: only the members the pay SDK calls. */
package com.appcoins.sdk.billing;

/**
 * No signature or original JSON, which the real Purchase carries.
 */
public class Purchase {

    private final String orderId;
    private final String token;
    private final String sku;
    private final String itemType;
    private final String developerPayload;

    public Purchase(String orderId, String token, String sku, String itemType, String developerPayload) {
        this.orderId = orderId;
        this.token = token;
        this.sku = sku;
        this.itemType = itemType;
        this.developerPayload = developerPayload;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getToken() {
        return token;
    }

    public String getSku() {
        return sku;
    }

    public String getItemType() {
        return itemType;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
