/**
 * Stand-in for the ONE store IAP SDK (com.gaa.sdk:iap, not served by the registry): told when
 * the connection to the store is set up.
 */
package com.gaa.sdk.iap;

public interface PurchaseClientStateListener {
    void onSetupFinished(IapResult result);
}
