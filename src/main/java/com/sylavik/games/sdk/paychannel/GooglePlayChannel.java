/*
 * Wraps one Play billing client, created on first use and shared by start, startPay and
 * querySkuDetails through connect. Each caller passes a BillingRequest. If the client is ready it
 * runs at once; otherwise it joins the waiting list, the first waiter starts the connection, and
 * the setup or disconnect callback drains the whole list. Purchase results arrive on this object
 * as the client's listener, go to PayManager, then reach the stored payCallback through
 * reportOutcome. stop ends the connection and drops the callback, and the next connect builds a
 * new client.
 */
package com.sylavik.games.sdk.paychannel;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.sylavik.games.sdk.UjoyGpSkuDetailsCallback;
import com.sylavik.games.sdk.bean.OrderInfo;
import com.sylavik.games.sdk.support.LoginManager;
import com.sylavik.games.sdk.support.LoginState;
import com.sylavik.games.sdk.support.PayConstants;
import com.sylavik.games.sdk.support.PayManager;
import com.sylavik.games.sdk.util.SdkLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Google Play channel (type 6) on the Play billing library. A purchase carries
 * "openId##openId" as its obfuscated account id and the SDK order id as its obfuscated profile
 * id. Paid purchases go to PayManager.handlePurchase.
 */
public class GooglePlayChannel extends StoreChannel implements PurchasesUpdatedListener, BillingClientStateListener {
    /**
     * Null until the first connect and again after stop; it is also the client handed to waiting
     * requests when setup finishes.
     */
    public BillingClient billingClient;
    /**
     * Requests waiting for the connection that is being set up.
     */
    public final List<BillingRequest> waiting = new ArrayList<>();

    public GooglePlayChannel() {
        // Passes the library's user-canceled code and an error-message prefix to StoreChannel.
        super(BillingClient.BillingResponseCode.USER_CANCELED, "Google Play billing error:");
    }

    /**
     * A piece of work that needs a connected client.
     */
    public interface BillingRequest {
        void onReady(BillingClient client);

        void onFailed(int code, String message);
    }

    @Override
    public void start(Activity activity) {
        connect(new BillingRequest() {
            @Override
            public void onReady(BillingClient client) {
                // Only in-app products are queried, matching the product type used by startPay.
                QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();
                // Purchases still held by Play are reported again, without a notice to the game.
                client.queryPurchasesAsync(params, (result, purchases) -> {
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        SdkLogger.info("queryPurchases failed: " + result.getResponseCode());
                        return;
                    }
                    for (Purchase purchase : purchases) {
                        // Pending and other states are skipped, as in onPurchasesUpdated.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            PayManager.getInstance().handlePurchase(purchase, true);
                        }
                    }
                });
            }

            @Override
            public void onFailed(int code, String message) {
                SdkLogger.info("billing setup failed: " + code + " " + message);
            }
        });
    }

    @Override
    public void stop() {
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
        // Drops the caller of the last startPay along with the connection.
        payCallback = null;
    }

    @Override
    public boolean supports(int type) {
        return type == PayConstants.ORDER_TYPE_6;
    }

    @Override
    public void startPay(Activity activity, OrderInfo orderInfo, String orderId, PayChannelCallback callback) {
        // Stored before connecting so that onPurchasesUpdated, which has no link to this call, can
        // reach this caller with the final outcome.
        payCallback = callback;
        // The open id is read once, when the purchase is requested, not when the connection
        // becomes ready.
        String openId = LoginManager.getInstance().getCurrentAccount().getOpenId();
        connect(new BillingRequest() {
            @Override
            public void onReady(BillingClient client) {
                client.queryProductDetailsAsync(productQuery(Collections.singletonList(orderInfo.getProductId())),
                        (result, details) -> {
                            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                payFailed(callback, result.getResponseCode(), result.getDebugMessage());
                                return;
                            }
                            // An OK response with no matching product is turned into
                            // ITEM_UNAVAILABLE, so the caller always gets a failure code.
                            if (details.isEmpty()) {
                                payFailed(callback, BillingClient.BillingResponseCode.ITEM_UNAVAILABLE,
                                        "product not found: " + orderInfo.getProductId());
                                return;
                            }
                            // Only the first details entry is used, since the query asked for
                            // exactly one product id. The SDK order id travels as the profile id
                            // so a later purchase can be tied back to this order.
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setProductDetailsParamsList(Collections.singletonList(
                                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                                    .setProductDetails(details.get(0))
                                                    .build()))
                                    .setObfuscatedAccountId(openId + "##" + openId)
                                    .setObfuscatedProfileId(orderId)
                                    .build();
                            // The purchase screen is launched from the main thread; its outcome
                            // arrives in onPurchasesUpdated.
                            activity.runOnUiThread(() -> {
                                BillingResult launch = client.launchBillingFlow(activity, flowParams);
                                // A successful launch only means the store screen opened.
                                // callback.onDismiss runs now, and the purchase itself is reported
                                // later through onPurchasesUpdated.
                                if (launch.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    callback.onDismiss();
                                } else {
                                    payFailed(callback, launch.getResponseCode(), launch.getDebugMessage());
                                }
                            });
                        });
            }

            @Override
            public void onFailed(int code, String message) {
                payFailed(callback, code, message);
            }
        });
    }

    @Override
    public void querySkuDetails(List<String> skuList, UjoyGpSkuDetailsCallback callback) {
        connect(new BillingRequest() {
            @Override
            public void onReady(BillingClient client) {
                client.queryProductDetailsAsync(productQuery(skuList),
                        (result, details) -> callback.onResult(result.getResponseCode(), details));
            }

            @Override
            public void onFailed(int code, String message) {
                // Reports the billing code of the failed connection with an empty list.
                callback.onResult(code, new ArrayList<>());
            }
        });
    }

    /**
     * The purchase listener of the billing client. Paid purchases are handed to PayManager as
     * new purchases; then the running startPay, if any, is told the outcome.
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        boolean ok = result.getResponseCode() == BillingClient.BillingResponseCode.OK;
        // OK with a null list still reaches reportOutcome as success, but nothing is handed to
        // PayManager.
        if (ok && purchases != null) {
            for (Purchase purchase : purchases) {
                // A pending purchase is left to Play until it is paid.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    PayManager.getInstance().handlePurchase(purchase, false);
                }
            }
        }
        // Runs for every update, including cancel and error codes, after any paid purchases have
        // been handed over.
        reportOutcome(ok, result.getResponseCode(), result.getDebugMessage());
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        // The list is taken before dispatch. A request started from inside a callback either runs
        // at once on the ready client or begins a new wait.
        for (BillingRequest request : takeWaiting()) {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // Waiters get the field's current client, the one connect started.
                request.onReady(billingClient);
            } else {
                request.onFailed(result.getResponseCode(), result.getDebugMessage());
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Only requests still waiting for a connection fail; the next request connects again.
        for (BillingRequest request : takeWaiting()) {
            request.onFailed(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "billing service disconnected");
        }
    }

    /**
     * Runs the request on a connected client, connecting first if needed. Requests that come
     * while a connection is being set up wait for it.
     */
    public final void connect(BillingRequest request) {
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(LoginState.getContext().getApplicationContext())
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
        }
        // A ready client skips the list entirely, so the request runs on the caller's thread.
        if (billingClient.isReady()) {
            request.onReady(billingClient);
            return;
        }
        boolean first;
        synchronized (waiting) {
            waiting.add(request);
            // Only the request that takes the list from empty to one starts the connection. Two
            // calls before setup leave sizes 1 and 2, make one startConnection call, and are both
            // served by the single onBillingSetupFinished.
            first = waiting.size() == 1;
        }
        if (first) {
            billingClient.startConnection(this);
        }
    }

    public final List<BillingRequest> takeWaiting() {
        synchronized (waiting) {
            // Copies and then clears under the lock, so callbacks run outside it. A connect made
            // during dispatch sees an empty list and starts its own connection.
            List<BillingRequest> requests = new ArrayList<>(waiting);
            waiting.clear();
            return requests;
        }
    }

    public final QueryProductDetailsParams productQuery(List<String> productIds) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        // Every id becomes an in-app product, in the order of the given list.
        for (String id : productIds) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(id)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }
        return QueryProductDetailsParams.newBuilder().setProductList(products).build();
    }
}
