/*
 * Robolectric tests for the HTTP helpers, DNS routing, async delivery and error-code mapping. They
 * also cover the SdkApi failure paths, token expiry during binding, LoginResult parsing and the
 * view-shown callback. They run against the test backend at the ROUTER and HOOK hosts, and the
 * HOOK paths change what that backend answers. Results from asynchronous calls are gathered in got
 * and read back in order by answer().
 */
package com.sylavik.games.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Looper;

import com.alibaba.pdns.DNSResolver;
import com.sylavik.games.sdk.activity.UserManagerActivity;
import com.sylavik.games.sdk.api.ApiCallback;
import com.sylavik.games.sdk.api.SdkApi;
import com.sylavik.games.sdk.api.ServerUrls;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.net.AsyncHttp;
import com.sylavik.games.sdk.net.HttpCallback;
import com.sylavik.games.sdk.net.HttpHelper;
import com.sylavik.games.sdk.net.HttpRequest;
import com.sylavik.games.sdk.net.HttpRequests;
import com.sylavik.games.sdk.net.HttpResponse;
import com.sylavik.games.sdk.support.ErrorMessages;
import com.sylavik.games.sdk.support.LoginManager;
import com.sylavik.games.sdk.support.LoginState;
import com.sylavik.games.sdk.util.PrefsUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The HTTP layer and the error rules that account requests rest on. */
@RunWith(RobolectricTestRunner.class)
public class HttpAndRulesTest extends SdkTestSupport {
    /**
     * A POST of FORM here answers JSON holding apiHost, and gameId=0 answers code 20000.
     */
    static final String ROUTER = "https://gateway.vendor.example/v1/router";
    static final String HOOK = "https://api.sdk-backend.example/stub/";
    static final String FORM = "version=1.0.5&gameId=1001";
    /**
     * Filled by record() callbacks and emptied only by answer(), so each test must read every
     * result it causes.
     */
    final List<Object> got = new ArrayList<>();

    <T> ApiCallback<T> record() {
        // Success stores the result object and failure stores "code:message", so one equality
        // check covers both. For example, an unknown game gives "20000:unknown gameId".
        return new ApiCallback<T>() {
            public void onSuccess(T result) { got.add(result); }
            public void onFailure(Throwable error, int code) { got.add(code + ":" + error.getMessage()); }
        };
    }

    /**
     * Waits until something arrives, then removes the oldest entry, so results are read in arrival
     * order.
     */
    Object answer() throws InterruptedException {
        await(() -> !got.isEmpty());
        return got.remove(0);
    }

    /**
     * The target is URL-encoded so its own query survives, and nesting two calls builds a two-hop
     * redirect chain.
     */
    static String redirect(String to) throws Exception {
        return HOOK + "redirect?to=" + URLEncoder.encode(to, "UTF-8");
    }

    @Test
    public void requestsAndHelperPostGetAndFollowOneRedirect() throws Exception {
        startGame();
        HttpResponse res = HttpRequests.post(ROUTER, FORM, "ua");
        assertEquals(200, res.getStatusCode());
        assertTrue(res.getBody().contains("\"apiHost\":\"https://api.sdk-backend.example\""));
        res = HttpRequests.get(HOOK + "set", Map.of("X-Client", "1"));
        assertTrue(new JSONObject(res.getBody()).getJSONObject("data").has("busyThreshold"));
        // The server's code comes in a 200 body, so it is read from the JSON, not from the status
        // code.
        assertEquals(20000, new JSONObject(HttpHelper.post(ROUTER, "gameId=0", null).getBody()).getInt("code"));
        // An HTTP error still returns a response with a body rather than throwing.
        res = HttpHelper.get("https://gateway.vendor.example/v1/none", "ua");
        assertEquals(404, res.getStatusCode());
        assertTrue(res.getBody().contains("not found"));
        // A redirected POST keeps its method and body; a second redirect is not followed.
        assertTrue(HttpRequests.post(redirect(ROUTER), FORM, null).getBody().contains("apiHost"));
        // Two hops: the first redirect is followed and the second is returned as is, so the status
        // is 302.
        assertEquals(302, HttpHelper.get(redirect(redirect(ROUTER)), null).getStatusCode());
    }

    @Test
    public void backendHostsGoThroughDnsAndStillVerifyTheName() throws Exception {
        startGame();
        List<String> asked = new ArrayList<>();
        DNSResolver.instance = new DNSResolver() {
            public String getIPV4ByHost(String host) {
                asked.add(host);
                return "127.0.0.1";
            }
        };
        try {
            HttpRequest req = HttpRequest.create().setUrl(ServerUrls.getApiBaseUrl() + "/user/checkToken");
            // The server routes by the Host header: an api answer, not 404.
            assertEquals("signature missing", new JSONObject(req.execute().getBody()).getString("msg"));
            assertEquals("127.0.0.1", req.connection.getURL().getHost());
            assertTrue(asked.contains("api.sdk-backend.example"));
            // Same address, a name the certificate does not hold: refused.
            try {
                HttpRequests.get("https://www.sdk-backend.example/stub/set", null);
                fail();
            } catch (Exception expected) {
            }
        } finally {
            // Restored in finally so later tests resolve names normally even if an assertion
            // failed.
            DNSResolver.instance = null;
        }
    }

    @Test
    public void asyncHttpDeliversOnTheMainThread() throws Exception {
        HttpCallback<String> callback = new HttpCallback<String>() {
            public void onSuccess(String result) { got.add(onMain() + ":ok"); }
            public void onFailure(Throwable t, int errorNo) { got.add(onMain() + ":" + errorNo); }
        };
        AsyncHttp.postAsync(ROUTER, Map.of("version", "1.0.5", "gameId", "1001"), callback);
        AsyncHttp.postAsync("https://gateway.vendor.example/v1/none", null, callback);
        AsyncHttp.postAsync("https://nowhere.vendor.example/v1/router", Map.of(), callback);
        await(() -> got.size() == 3);
        assertEquals(Set.of("true:ok", "true:404", "true:102"), new HashSet<>(got));
    }

    static boolean onMain() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    @Test
    public void errorMessagesMapCodesToTexts() {
        // The context is set before any lookup. An unknown code falls back to a text that includes
        // the number.
        LoginState.setContext(RuntimeEnvironment.getApplication());
        assertEquals("Wrong password", ErrorMessages.getErrorMessage(20002));
        assertEquals("Unknown error (10000)", ErrorMessages.getErrorMessage(ErrorMessages.ERR_10000));
    }

    @Test
    public void sdkApiFailuresReachTheCallbackWithTheirCode() throws Exception {
        startGame();
        SdkApi.postRequest(ServerUrls.getApiBaseUrl() + "/none", new HashMap<>(), record());
        assertTrue(answer().toString().startsWith("404:"));
        // gameId 0 makes the router answer 20000.
        LoginState.getConfig().gameId = "0";
        SdkApi.requestDomain(record());
        assertEquals("20000:unknown gameId", answer());
        // The hook without a target answers 200 with a plain-text body.
        SdkApi.postRequest(HOOK + "redirect", new HashMap<>(), record());
        assertTrue(answer().toString().startsWith("100:"));
    }

    @Test
    public void expiredTokenFailsTheBindAndForgetsTheAccount() throws Exception {
        open();
        SdkApi.loginByDevice(record());
        LoginResult guest = (LoginResult) answer();
        // Saving makes this guest the current account, so checkToken and the bind below use its
        // token.
        LoginManager.getInstance().saveAccount(guest);
        stub("/stub/expire?openId=" + guest.getOpenId());
        SdkApi.checkToken(record());
        assertEquals("20004:token invalid or expired", answer());
        // Binding with the dropped token fails with 20004, which clears the saved account.
        UJoySDK.bindAccount(game);
        UserManagerActivity center = next(game);
        click(center, R.id.ujoy_bind_ujoy);
        type(center, R.id.ujoy_login_email, email());
        type(center, R.id.ujoy_login_pwd, "secret1");
        click(center, R.id.ujoy_login_submit);
        // The account is cleared asynchronously after the bind fails, hence the wait before the
        // checks.
        await(() -> LoginManager.getInstance().getCurrentAccount() == null);
        assertEquals("", PrefsUtils.getString(game, "account_user"));
        assertEquals("Binding failed: " + game.getString(R.string.ujoy_string_err_20004), lastToast());
    }

    @Test
    public void loginResultFromJsonRules() throws Exception {
        LoginResult r = new LoginResult();
        r.fromJson(new JSONObject("{openId:o,isNew:1,info:{email:e,status:2},extra:{destroyTime:9}}"));
        assertEquals("e|2|9|1|1|0", r.getEmail() + "|" + r.getStatus() + "|" + r.getDestroyTime() + "|" + r.getMode() + "|" + r.isNew() + "|" + r.getTime());
        // Without info.status the extra object is skipped; without info nothing of it is read.
        r = new LoginResult();
        r.fromJson(new JSONObject("{info:{email:e},extra:{destroyTime:9}}"));
        assertEquals("e|0|0", r.getEmail() + "|" + r.getStatus() + "|" + r.getDestroyTime());
        r = new LoginResult();
        r.fromJson(new JSONObject("{mode:4,extra:{destroyTime:9}}"));
        assertEquals("null|4|0|", r.getEmail() + "|" + r.getMode() + "|" + r.getDestroyTime() + "|" + r.getOpenId());
    }

    @Test
    public void viewShownNotifiesOnceBeforeTheValueChanges() {
        List<String> seen = new ArrayList<>();
        LoginState.setViewShownCallback(shown -> seen.add(shown + ":" + LoginState.isViewShown()));
        try {
            LoginState.setViewShown(true);
            LoginState.setViewShown(true);
            LoginState.setViewShown(false);
            assertEquals(List.of("true:false", "false:true"), seen);
        } finally {
            // Cleared in finally so other tests get no callback.
            LoginState.setViewShownCallback(null);
        }
    }
}
