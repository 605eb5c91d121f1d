/*
 * Robolectric tests for the payment rules. They cover web checkout through UjoyProtocolActivity,
 * stored purchases sent after login, and which server codes keep or drop them. They also cover the
 * product query per channel and the pay guards: login required, one pay at a time, unknown channel
 * ignored. Pay results are read from events as "pay:code:message:orderId".
 */
package com.sylavik.games.sdk;

import static com.sylavik.games.sdk.PayTest.order;
import static com.sylavik.games.sdk.PayTest.stubOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import com.android.billingclient.api.BillingClient;
import com.sylavik.games.sdk.activity.UjoyProtocolActivity;
import com.sylavik.games.sdk.api.ApiCallback;
import com.sylavik.games.sdk.api.SdkApi;
import com.sylavik.games.sdk.bean.OrderInfo;
import com.sylavik.games.sdk.order.PayRecord;
import com.sylavik.games.sdk.support.LoginManager;
import com.sylavik.games.sdk.support.LoginState;
import com.sylavik.games.sdk.support.PayConstants;
import com.sylavik.games.sdk.support.PayManager;
import com.sylavik.games.sdk.support.PayStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Rules the payments rest on: web checkout, stored purchases, product query and pay guards. */
@RunWith(RobolectricTestRunner.class)
public class PayRulesTest extends SdkTestSupport {

    public String last() {
        return events.get(events.size() - 1);
    }

    /**
     * A pending type-6 purchase that needs notifying. The openId decides which account's login
     * sends it.
     */
    public PayRecord record(String openId, String orderId) {
        PayRecord r = new PayRecord();
        r.setType(PayConstants.ORDER_TYPE_6);
        r.setOpenId(openId);
        r.setUserId(openId);
        r.setOrderId(orderId);
        r.setSignature("sig");
        r.setPurchaseData("{orderId:'GPA.2',productId:'gem1',purchaseToken:'t2'}");
        r.setNeedNotify(true);
        return r;
    }

    @Test
    public void webCheckoutOpensThePageAndReportsWhenClosed() throws Exception {
        loginAsGuest();
        LoginState.getConfig().channel = "UJOY";
        OrderInfo order = order();
        order.extra = "lvl 3&vip=1";
        UJoySDK.pay(game, order);
        UjoyProtocolActivity page = next(game);
        assertTrue(page.url.startsWith("https://checkout.game.example?extra="));
        // The space and "&" in extra come back whole, showing the value was URL-encoded.
        assertEquals("lvl 3&vip=1", Uri.parse(page.url).getQueryParameter("extra"));
        // the checkout lands on the portal's success page, then the player closes it
        page.webView.loadUrl("https://web.portal.example/result?type=SUCCESS_URL");
        // With no history to go back to, the back button closes the page instead of stepping back
        // in the web view.
        shadowOf(page.webView).setCanGoBack(false);
        click(page, R.id.ujoy_title_back);
        assertTrue(page.isFinishing());
        assertEquals("pay:20:success:", last());

        UjoyProtocolActivity.start(game, "https://payhub.example/pay?o=1");
        page = next(game);
        click(page, R.id.ujoy_title_back);
        assertTrue(page.isFinishing());
        assertEquals("pay:1:Cancel:", last());
    }

    @Test
    public void storedPurchasesAreSentAfterLoginForTheirOwnAccount() throws Exception {
        loginAsGuest();
        String[] created = new String[1];
        SdkApi.createGameOrder(order(), new ApiCallback<String>() {
            public void onSuccess(String result) { created[0] = result.split("##")[0]; }
            public void onFailure(Throwable error, int code) { created[0] = "fail " + code; }
        });
        await(() -> created[0] != null);
        String orderId = created[0];
        String openId = LoginManager.getInstance().getCurrentAccount().getOpenId();
        // saved by an earlier run, before this login
        PayStore.getInstance().save(record(openId, orderId));
        PayStore.getInstance().save(record("someone-else", "T-other"));
        // Clearing both singletons makes them reload from storage, as a new app run would.
        PayStore.instance = null;
        PayManager.instance = null;
        assertEquals(2, PayStore.getInstance().loadPending().size());

        PayManager.getInstance().startPaymentChannel(game);
        await(() -> events.contains("pay:10::" + orderId));
        assertTrue(stubOrder(orderId).contains("complete"));
        await(() -> PayStore.getInstance().loadPending().size() == 1);
        assertEquals("T-other", PayStore.getInstance().loadPending().get(0).getOrderId());

        // server errors that keep the record for a later try, and ones that drop it
        int[] kept = {10000, 10500, 20004, 20005, 30016};
        int[] dropped = {9999, 10501, 20000, 30002};
        for (int code : kept) PayStore.getInstance().save(record(openId, "K" + code));
        for (int code : dropped) PayStore.getInstance().save(record(openId, "D" + code));
        for (int code : kept) PayManager.getInstance().handleOrderError("K" + code, code);
        for (int code : dropped) PayManager.getInstance().handleOrderError("D" + code, code);
        List<String> left = new ArrayList<>();
        for (PayRecord r : PayStore.getInstance().loadPending()) left.add(r.getOrderId());
        // Pending records keep their save order, and only the kept codes remain after the handled
        // ones are dropped.
        assertEquals("[T-other, K10000, K10500, K20004, K20005, K30016]", left.toString());
    }

    @Test
    public void productQueryReportsTheBillingCodeOnGpOnly() throws Exception {
        startGame();
        List<String> results = new ArrayList<>();
        UJoySDK.querySkuDetails(Collections.singletonList("gem1"), (code, list) -> results.add(code + ":" + list));
        await(() -> !results.isEmpty());
        assertEquals(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE + ":[]", results.get(0));

        LoginState.getConfig().channel = "OS";
        UJoySDK.querySkuDetails(Collections.singletonList("gem1"), (code, list) -> results.add("OS"));
        await(() -> true);
        assertEquals(1, results.size());
    }

    @Test
    public void payNeedsALoginRunsOnceAndIgnoresUnknownChannels() throws Exception {
        startGame();
        UJoySDK.pay(game, order());
        assertEquals("pay:1:you must login first.:null", last());
        assertFalse(PayManager.getInstance().paying);

        loginAsGuest(next(game));
        UJoySDK.pay(game, order());
        UJoySDK.pay(game, order());
        await(() -> last().startsWith("pay:1:"));
        assertEquals(1, events.stream().filter(e -> e.startsWith("pay:21:")).count());

        LoginState.getConfig().channel = "XX";
        int count = events.size();
        UJoySDK.pay(game, order());
        await(() -> true);
        assertEquals(count, events.size());
        assertFalse(PayManager.getInstance().paying);
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
