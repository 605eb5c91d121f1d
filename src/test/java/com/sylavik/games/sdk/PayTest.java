/*
 * Drives in-app payment end to end against the stub server on three channels: Google Play,
 * OneStore ("OS") and a wallet channel ("ZY"). Each test logs in as a guest and calls UJoySDK.pay.
 * It takes the SDK's order id from the recorded pay events, then checks the order's state by
 * asking the stub server. Purchases are injected by handing a result straight to the channel or to
 * the client it calls.
 */
package com.sylavik.games.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.gaa.sdk.iap.PurchaseClient;
import com.google.android.gms.wallet.PaymentsClient;
import com.sylavik.games.sdk.activity.UjoyPayActivity;
import com.sylavik.games.sdk.bean.OrderInfo;
import com.sylavik.games.sdk.paychannel.GooglePlayChannel;
import com.sylavik.games.sdk.support.LoginManager;
import com.sylavik.games.sdk.support.LoginState;
import com.sylavik.games.sdk.support.PayManager;
import com.sylavik.games.sdk.support.PayStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** Payments on every channel. */
@RunWith(RobolectricTestRunner.class)
public class PayTest extends SdkTestSupport {

    /**
     * Every test pays for this same order. org.json accepts the unquoted keys and single quotes
     * used here.
     */
    public static OrderInfo order() throws Exception {
        OrderInfo order = new OrderInfo();
        order.setOrderJson(new JSONObject("{gameOrderId:'g1',gameServerId:12,gameRoleId:'r1',productId:'gem1',price:4.99}"));
        return order;
    }

    /**
     * Returns the last colon-separated field of the first status-21 event, which carries the SDK's
     * order id: "pay:21::abc" gives "abc". If no such event was recorded, it fails and shows the
     * whole event list.
     */
    public String sdkOrderId() {
        for (String e : events) {
            if (e.startsWith("pay:21:")) return e.substring(e.lastIndexOf(':') + 1);
        }
        throw new AssertionError(events.toString());
    }

    @Test
    public void googlePlayUnpaidCancelsThenAPurchaseCompletes() throws Exception {
        loginAsGuest();
        UJoySDK.pay(game, order());
        await(() -> events.stream().anyMatch(e -> e.startsWith("pay:1:")));
        String orderId = sdkOrderId();
        // The order is left unpaid, so the test waits until the stub server reports it cancelled
        // before paying again.
        await(() -> stubOrder(orderId).contains("cancel"));
        // the cooldown guard
        UJoySDK.pay(game, order());
        // The second attempt is refused at once: the newest event is a status-1 failure carrying
        // the text of ujoy_string_err_20014.
        assertTrue(events.get(events.size() - 1).startsWith("pay:1:" + game.getString(R.string.ujoy_string_err_20014)));

        String openId = LoginManager.getInstance().getCurrentAccount().getOpenId();
        // The account id field holds the open id twice, joined by "##". The profile id field holds
        // the SDK order id taken above.
        Purchase purchase = new Purchase("{orderId:'GPA.1',productId:'gem1',purchaseState:0,purchaseToken:'t1',"
                + "obfuscatedAccountId:'" + openId + "##" + openId + "',obfuscatedProfileId:'" + orderId + "'}", "sig");
        ((GooglePlayChannel) PayManager.getInstance().payChannel).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(purchase));
        // Handing an OK result to the channel's listener must produce a status-10 event for this
        // order and a completed order on the server.
        await(() -> events.contains("pay:10::" + orderId));
        assertTrue(stubOrder(orderId).contains("complete"));
    }

    @Test
    public void oneStorePurchaseCompletes() throws Exception {
        loginAsGuest();
        LoginState.getConfig().channel = "OS";
        UJoySDK.setPayCallback((status, msg, orderId) -> {
            events.add("pay:" + status + ":" + msg + ":" + orderId);
            // The replacement callback still records events. When status 21 brings the order id,
            // it also primes PurchaseClient with that id and a token.
            if (status == 21) PurchaseClient.setNextPurchase(orderId, "tok");
        });
        UJoySDK.pay(game, order());
        await(() -> events.stream().anyMatch(e -> e.startsWith("pay:10:")));
        assertTrue(stubOrder(sdkOrderId()).contains("complete"));
    }

    @Test
    public void walletPendingIsQueriedUntilPaid() throws Exception {
        // The wallet pay source is switched on only while logging in. The finally block switches
        // it off again because the stub server is shared by the whole run.
        stub("/stub/set?inAppSwitchPaySource=Wallet");
        try {
            loginAsGuest();
        } finally {
            stub("/stub/set?inAppSwitchPaySource=");
        }
        LoginState.getConfig().channel = "ZY";
        PaymentsClient.setNextPaymentData("{paymentMethodData:{tokenizationData:{token:'pending-1'}}}");
        UJoySDK.pay(game, order());
        UjoyPayActivity pay = next(game);
        String orderId = sdkOrderId();
        await(() -> events.contains("pay:20::" + orderId));
        // A pending token (status 20) keeps the order in PayStore's pending list. Marking it paid
        // through the stub must empty that list and finish the pay activity.
        assertEquals(orderId, PayStore.getInstance().loadPending().get(0).getOrderId());
        stub("/stub/walletpaid?orderId=" + orderId);
        await(() -> PayStore.getInstance().loadPending().isEmpty());
        assertTrue(stubOrder(orderId).contains("\"status\":\"paid\""));
        assertTrue(pay.isFinishing());
    }

    /**
     * Returns the stub server's JSON text for the order. Any request failure becomes a test
     * failure.
     */
    public static String stubOrder(String orderId) {
        try {
            return stub("/stub/order?orderId=" + orderId);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
