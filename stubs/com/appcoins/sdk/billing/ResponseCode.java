/* Stand-in for the AppCoins billing SDK, which no registry here serves: only the members the pay SDK calls. */
package com.appcoins.sdk.billing;

/** Each ordinal equals its value: callers index values() by a response code. */
public enum ResponseCode {
    OK, USER_CANCELED, SERVICE_UNAVAILABLE, BILLING_UNAVAILABLE, ITEM_UNAVAILABLE, DEVELOPER_ERROR, ERROR,
    ITEM_ALREADY_OWNED, ITEM_NOT_OWNED;

    public int getValue() {
        return ordinal();
    }
}
