/* Stand-in for the AppCoins billing SDK, which no registry here serves: only the members the pay SDK calls. */
package com.appcoins.sdk.billing.listeners;

public interface AppCoinsBillingStateListener {

    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
