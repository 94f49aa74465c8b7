/* Stand-in for the AppCoins billing SDK, which no registry here serves: only the members the pay SDK calls. */
package com.appcoins.sdk.billing;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {

    private String itemType;
    private List<String> moreItemSkus = new ArrayList<>();

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public List<String> getMoreItemSkus() {
        return moreItemSkus;
    }

    public void setMoreItemSkus(List<String> moreItemSkus) {
        this.moreItemSkus = moreItemSkus;
    }
}
