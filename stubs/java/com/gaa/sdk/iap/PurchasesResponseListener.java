/**
 * Stand-in for the ONE store IAP SDK (com.gaa.sdk:iap, not served by the registry): receives the
 * purchases the store still holds.
 */
package com.gaa.sdk.iap;

import java.util.List;

public interface PurchasesResponseListener {
    void onPurchasesResponse(IapResult result, List<PurchaseData> purchases);
}
