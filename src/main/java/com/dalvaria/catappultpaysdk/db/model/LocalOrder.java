/*
 * Room entity for one purchase, keyed by localOrderId. The id, price and skuType are fixed at
 * construction. State, purchase ids, payload and sku have setters, so a stored row can be updated
 * as the purchase moves from started to verified.
 */
package com.dalvaria.catappultpaysdk.db.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * 本地订单。orderState: 0 已拉起支付，1 已支付，2 已消耗，3 游戏服务器验单成功
 */
@Entity
public class LocalOrder {

    /**
     * Non-null primary key. Because insertOneOrder ignores conflicts, inserting a second order
     * with the same id leaves the stored row unchanged.
     */
    @PrimaryKey
    @NonNull
    private final String localOrderId;
    /**
     * OrderDao.getUnFinishedOrders selects rows in states 1 and 2.
     */
    private int orderState;
    private String purchaseOrderId;
    private String purchaseToken;
    private final String price;
    private final String skuType;
    private String developerPayload;
    private String sku;

    /**
     * Room builds rows through this constructor by matching parameter names to fields, since the
     * final fields have no setters.
     */
    public LocalOrder(@NonNull String localOrderId, int orderState, String purchaseOrderId, String purchaseToken,
                      String price, String skuType, String developerPayload, String sku) {
        this.localOrderId = localOrderId;
        this.orderState = orderState;
        this.purchaseOrderId = purchaseOrderId;
        this.purchaseToken = purchaseToken;
        this.price = price;
        this.skuType = skuType;
        this.developerPayload = developerPayload;
        this.sku = sku;
    }

    @NonNull
    public String getLocalOrderId() {
        return localOrderId;
    }

    public int getOrderState() {
        return orderState;
    }

    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

    public String getPurchaseOrderId() {
        return purchaseOrderId;
    }

    public void setPurchaseOrderId(String purchaseOrderId) {
        this.purchaseOrderId = purchaseOrderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getPrice() {
        return price;
    }

    public String getSkuType() {
        return skuType;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }
}
