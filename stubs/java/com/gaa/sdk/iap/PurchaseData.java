/**
 * Stand-in for the ONE store IAP SDK (com.gaa.sdk:iap, not served by the registry): one paid
 * purchase as the store reports it.
 */
package com.gaa.sdk.iap;

public class PurchaseData {
    private final String orderId;
    private final String purchaseToken;
    private final String developerPayload;

    public PurchaseData(String orderId, String purchaseToken, String developerPayload) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.developerPayload = developerPayload;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * The store's id of this purchase.
     */
    public String getPurchaseId() {
        // Built from the order id ("123" gives "P123"); the real SDK returns the store's.
        return "P" + orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * The payload the app set in PurchaseFlowParams.
     */
    public String getDeveloperPayload() {
        return developerPayload;
    }
}
