/*
 * Builds and sends the SDK's signed form requests to the game server: domain lookup, guest,
 * account and third-party login, auto-login, user info, account status, three kinds of order
 * creation, order cancel, queue polling, password change and crash upload. Most methods fill a
 * HashMap from the shared config in LoginState and the current account in LoginManager, sign that
 * map with the config's signKey, add any unsigned extras, then post through AsyncHttp. Responses
 * are JSON with code, msg and data, where code 0 means success and any other code goes to the
 * callback's onFailure with msg as the Throwable message. Login calls share postLoginRequest and
 * simple calls share postRequest, while auto-login and game-order creation first run checkToken
 * and continue only when it succeeds.
 */
package com.sylavik.games.sdk.api;

import android.text.TextUtils;

import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.bean.OrderInfo;
import com.sylavik.games.sdk.bean.WalletInfo;
import com.sylavik.games.sdk.model.ResultBean;
import com.sylavik.games.sdk.net.AsyncHttp;
import com.sylavik.games.sdk.net.HttpCallback;
import com.sylavik.games.sdk.net.HttpRequests;
import com.sylavik.games.sdk.net.HttpResponse;
import com.sylavik.games.sdk.util.PasswordEncryptor;
import com.sylavik.games.sdk.util.SdkLogger;
import com.sylavik.games.sdk.util.CrashReporter;
import com.sylavik.games.sdk.util.SignatureUtil;
import com.sylavik.games.sdk.support.LoginState;
import com.sylavik.games.sdk.support.ErrorMessages;
import com.sylavik.games.sdk.support.LoginManager;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the class holds no per-call state of its own; each request reads
 * LoginState and LoginManager at the moment its parameters are built.
 */
public class SdkApi {

    /**
     * Receives parse and encoding errors from loginAccount, fetchQueue through getLogger, and
     * uploadCrashReport, where no callback is told about them.
     */
    public static final Logger logger = Logger.getLogger(SdkApi.class.getName());

    /**
     * The router request is unsigned and carries only version and gameId; on code 0 the callback
     * gets the "data" object serialized back to a JSON string.
     */
    public static void requestDomain(final ApiCallback<String> callback){
        HashMap<String, String> params = new HashMap<>();
        params.put("version", LoginState.getConfig().version);
        params.put("gameId", LoginState.getConfig().gameId);

        AsyncHttp.postAsync(ServerUrls.getRouterUrl(), params, new HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                SdkLogger.log("domain result:"+result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("msg");
                    if (code == 0){
                        // getJSONObject throws when "data" is missing or is not an object. The
                        // catch below then reports HTTP_JSON_EXCEPTION instead of the server message.
                        JSONObject json = jsonObject.getJSONObject("data");

                        // parse res.
                        callback.onSuccess(json.toString());
                    } else {
                        // The server's own code becomes errorNo, so callers can tell server
                        // rejections from the HTTP_JSON_EXCEPTION parse case.
                        callback.onFailure(new Throwable(message), code);
                    }
                } catch (JSONException e){
                    // HTTP_JSON_EXCEPTION is the error number this class uses when a response body
                    // cannot be parsed.
                    callback.onFailure(e, ErrorMessages.HTTP_JSON_EXCEPTION);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo) {
                // Transport errors reach the caller with the errorNo chosen by AsyncHttp,
                // unchanged.
                callback.onFailure(t, errorNo);
            }
        });
    }

    /**
     * Guest login that identifies the player by device fields and channelTag only;
     * postLoginRequest stamps mode 1 on the result.
     */
    public static void loginByDevice(final ApiCallback<LoginResult> callback){
        final HashMap<String, String> params = new HashMap<>();
        putDeviceParams(params);
        params.put("channelTag", LoginState.getConfig().channelTag);
        String signature = SignatureUtil.sign(params, LoginState.getConfig().signKey);
        params.put("signature", signature);
        // af_id is added after signing, so it is outside the signed set, and it is sent only when
        // a session token exists.
        if (!TextUtils.isEmpty(LoginState.getSessionToken())){
            params.put("af_id", LoginState.getSessionToken());
        }
        postLoginRequest(ServerUrls.getGuestLoginUrl(), 1, params, callback);
    }

    /**
     * Both branches stamp mode 0 on the result; isUjoyAccount picks the field set, the signed
     * fields and the target URL.
     */
    public static void loginOrRegister(boolean isUjoyAccount, String account, String password, final ApiCallback<LoginResult> callback){
        final HashMap<String, String> params = new HashMap<>();
        putDeviceParams(params);
        // The ujoy path identifies the caller by account plus the current session's openId and
        // token, while the email path uses channelTag, email and the encrypted password.
        if (isUjoyAccount){
            params.put("type","ujoy");
            params.put("account",account);
            putSessionParams(params);
        } else {
            params.put("channelTag", LoginState.getConfig().channelTag);
            params.put("email", account);
            params.put("password", PasswordEncryptor.encrypt(password));
        }
        String signature = SignatureUtil.sign(params, LoginState.getConfig().signKey);
        params.put("signature",signature);
        final String url;
        if (isUjoyAccount){
            url = ServerUrls.getBindingUrl();
            // On the ujoy path canRegister and the encrypted password are put after the signature
            // is computed, so the signature covers neither of them, whereas the email path signs
            // its password.
            params.put("canRegister","1");
            params.put("password", PasswordEncryptor.encrypt(password));
        } else {
            url = ServerUrls.getRegisterUrl();
            // Only the email registration path sends af_id; the ujoy binding path never adds it.
            if (!TextUtils.isEmpty(LoginState.getSessionToken())){
                params.put("af_id", LoginState.getSessionToken());
            }
        }
        postLoginRequest(url, 0, params, callback);
    }

    /**
     * Sends to the binding URL with session fields for ujoy accounts, otherwise to the login URL
     * with channelTag and an optional af_id; loginMode picks the type and is stamped on the
     * result.
     */
    public static void loginAccount(boolean isUjoyAccount, int loginMode, String account, String extraData, ApiCallback<LoginResult> callback){
        final HashMap<String, String> params = new HashMap<>();
        putDeviceParams(params);
        params.put("account", account);
        if (isUjoyAccount){
            putSessionParams(params);
        } else {
            params.put("channelTag", LoginState.getConfig().channelTag);
        }
        // Only modes 4, 5, 2 and 0 set "type"; any other mode value leaves it out of both the
        // request and the signature.
        if (loginMode == 4){
            params.put("type", "google");
        } else if (loginMode == 5) {
            params.put("type", "naver");
        } else if (loginMode == 2) {
            params.put("type", "facebook");
        } else if (loginMode == 0) {
            params.put("type", "ujoy");
        }
        String signature = SignatureUtil.sign(params, LoginState.getConfig().signKey);
        params.put("signature", signature);
        if (!isUjoyAccount) {
            if (!TextUtils.isEmpty(LoginState.getSessionToken())){
                params.put("af_id", LoginState.getSessionToken());
            }
        }
        // extraData is URL-encoded as UTF-8 and sent as "password" outside the signature; for
        // example "a b" becomes "a+b", which mode 0 then encrypts while other modes send it as is.
        if (!TextUtils.isEmpty(extraData)){
            try {
                String token = URLEncoder.encode(extraData, "utf8");
                if (loginMode == 0) {
                    String password = PasswordEncryptor.encrypt(token);
                    params.put("password", password);
                } else {
                    params.put("password", token);
                }
            } catch (Exception e){
                logger.severe(e.toString());
            }
        }
        final String url = isUjoyAccount ? ServerUrls.getBindingUrl() : ServerUrls.getLoginUrl();
        postLoginRequest(url, loginMode, params, callback);
    }

    /**
     * Runs checkToken first; the auto-login post is made only from its success branch, and a
     * failed check goes straight to the caller's onFailure.
     */
    public static void autoLogin(final int loginMode, final ApiCallback<LoginResult> callback){
        final ApiCallback<String> tokenCallback = new ApiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The parameters are built inside the success branch, so they read the account and
                // session token as they stand after the check, not when autoLogin was called.
                final HashMap<String, String> params = new HashMap<>();
                putDeviceParams(params);
                putSessionParams(params);
                String signature = SignatureUtil.sign(params, LoginState.getConfig().signKey);
                params.put("signature", signature);
                if (!TextUtils.isEmpty(LoginState.getSessionToken())){
                    params.put("af_id", LoginState.getSessionToken());
                }
                postLoginRequest(ServerUrls.getAutoLoginUrl(), loginMode, params, callback);
            }

            @Override
            public void onFailure(Throwable t, int errorNo) {
                callback.onFailure(t, errorNo);
            }
        };

        checkToken(tokenCallback);
    }

    /**
     * When isUpdate is false, only the signed session fields are sent. When updating, the
     * nickname and the head image icon both write the same "key"/"value" fields, so if both are
     * non-empty only the icon pair is sent.
     */
    public static void fetchUserInfo(boolean isUpdate, String nickname, String headImageIcon, final ApiCallback<ResultBean> callback){
        final HashMap<String, String> params = new HashMap<>();
        putDeviceParams(params);
        putSessionParams(params);
        if (isUpdate) {
            if (!TextUtils.isEmpty(nickname)) {
                params.put("key", "nickname");
                params.put("value", nickname);
            }
            if (!TextUtils.isEmpty(headImageIcon)) {
                params.put("key", "headImageIcon");
                params.put("value", headImageIcon);
            }
        }
        String signature = SignatureUtil.sign(params, LoginState.getConfig().signKey);
        params.put("signature", signature);

        // isUpdate selects the URL as well as whether key/value are sent, so a read and an update
        // go to different endpoints with the same signed session fields.
        final String url = ServerUrls.getUserInfoUrl(isUpdate);
        AsyncHttp.postAsync(url, params, new HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                SdkLogger.log("userInfo result:"+result);
                try{
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("msg");

                    // "data" is read before the code is checked. So an error response without a
                    // data object reports HTTP_JSON_EXCEPTION rather than the server message and
                    // code.
                    JSONObject json = jsonObject.getJSONObject("data");

                    if (code == 0){
                        ResultBean bean = new ResultBean();
                        // On code 0 the whole "data" object is handed to ResultBean.fromJson and
                        // the filled bean goes to the callback.
                        bean.fromJson(json);
                        callback.onSuccess(bean);
                    } else {
                        callback.onFailure(new Throwable(message), code);
                    }
                } catch (JSONException e){
                    callback.onFailure(e, ErrorMessages.HTTP_JSON_EXCEPTION);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo) {
                // The failure is logged and then passed on with its original errorNo.
                SdkLogger.log("getUserInfo fail:"+t.getMessage());
                callback.onFailure(t, errorNo);
            }
        });
    }

    /**
     * The status value is signed together with the session fields and posted to the
     * account-destroy URL; postRequest hands the callback the server's "msg" text on success.
     */
    public static void updateAccountStatus(String status, final ApiCallback<String> callback){
        final HashMap<String, String> params = new HashMap<>();
        putDeviceParams(params);
        putSessionParams(params);
        params.put("status", status);
        String signature = SignatureUtil.sign(params, LoginState.getConfig().signKey);
        params.put("signature", signature);

        final String url = ServerUrls.getDestroyAccountUrl();

        postRequest(url, params, callback);
    }

    /**
     * Unlike most requests here this one sends no deviceId; extra and tradeType are added after
     * signing, so only the order, role, server, product and session fields are covered.
     */
    public static void createMycardOrder(final OrderInfo orderInfo, final ApiCallback<String> callback){
        final HashMap<String, String> params = new HashMap<>();
        params.put("channel", LoginState.getConfig().channel);
        params.put("gameId", LoginState.getConfig().gameId);
        params.put("gameOrderId", orderInfo.getGameOrderId());
        putSessionParams(params);
        params.put("gameRoleId", orderInfo.getGameRoleId());
        params.put("gameServerId", String.valueOf(orderInfo.getGameServerId()));
        params.put("productId", orderInfo.getProductId());
        String signature = SignatureUtil.sign(params, LoginState.getConfig().signKey);
        params.put("signature", signature);
        params.put("extra", orderInfo.getExtra());
        params.put("tradeType", "2");

        final String url = ServerUrls.getMyCardRedirectUrl();
        AsyncHttp.postAsync(url, params, new HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                SdkLogger.log("mycardRequest result:"+result);
                // parse result.
                try{
                    JSONObject jsonObject = new JSONObject(result);
                    String message = jsonObject.optString("msg");
                    int code = jsonObject.optInt("code");
                    if (code == 0){
                        JSONObject json = jsonObject.getJSONObject("data");
                        // Success delivers only data.TransactionUrl; a missing data object or a
                        // missing key throws and lands in the catch below.
                        String linkUrl = json.getString("TransactionUrl");
                        callback.onSuccess(linkUrl);
                    } else {
                        callback.onFailure(new Throwable(message), code);
                    }
                } catch (Exception e){
                    // Every exception here, parse errors included, is reported as HTTP_EXCEPTION
                    // with a generic message, so the detail of what failed is not passed on.
                    callback.onFailure(new Exception("http request fail"), ErrorMessages.HTTP_EXCEPTION);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo) {
                if (callback != null){
                    // Transport failures are remapped to HTTP_EXCEPTION, so the payment callers
                    // see one code for all network errors.
                    callback.onFailure(t, ErrorMessages.HTTP_EXCEPTION);
                }
            }
        });
    }

    /**
     * Same signed field set as the MyCard order except tradeType; extra again travels outside the
     * signature.
     */
    public static void createWalletOrder(final OrderInfo orderInfo, final ApiCallback<WalletInfo> callback){
        HashMap<String, String> params = new HashMap<>();
        params.put("channel", LoginState.getConfig().channel);
        params.put("gameId", LoginState.getConfig().gameId);

        putSessionParams(params);
        params.put("gameRoleId", orderInfo.getGameRoleId());
        params.put("gameServerId", String.valueOf(orderInfo.getGameServerId()));
        params.put("gameOrderId", orderInfo.getGameOrderId());
        params.put("productId", orderInfo.getProductId());
        String signature = SignatureUtil.sign(params, LoginState.getConfig().signKey);
        params.put("signature", signature);
        params.put("extra", orderInfo.getExtra());

        AsyncHttp.postAsync(ServerUrls.getWalletCreateUrl(), params, new HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    SdkLogger.log("---create " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    String message = jsonObject.optString("msg");
                    int code = jsonObject.optInt("code");
                    if (code == 0) {
                        JSONObject json = jsonObject.getJSONObject("data");
                        WalletInfo info = null;
                        // An empty "data" object yields onSuccess(null), so callers must handle a
                        // null WalletInfo on a code-0 response.
                        if (json.length() > 0) {
                            info = new WalletInfo();
                            info.fromJson(json);
                        }
                        callback.onSuccess(info);
                    } else {
                        callback.onFailure(new Throwable(message), code);
                    }
                } catch (Exception e) {
                    callback.onFailure(new Exception("http request fail"), ErrorMessages.HTTP_EXCEPTION);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo) {
                if (callback != null) {
                    callback.onFailure(t, ErrorMessages.HTTP_EXCEPTION);
                }
            }
        });
    }

    /**
     * walletInfo supplies the server order id and merchant identifier returned by
     * createWalletOrder; the session fields come first and are signed with them.
     */
    public static void validateWallet(String paymentToken, WalletInfo walletInfo, final ApiCallback<String> callback){
        final HashMap<String, String> params = new HashMap<>();
        putSessionParams(params);
        params.put("channel", LoginState.getConfig().channel);
        params.put("gameId", LoginState.getConfig().gameId);
        params.put("orderId", walletInfo.orderId);
        params.put("paymentToken", paymentToken);
        params.put("merchantIdentifier", walletInfo.merchantId);
        // The signature is computed over the raw paymentToken, and only afterwards is that value
        // replaced by its URL-encoded form.
        String signature = SignatureUtil.sign(params, LoginState.getConfig().signKey);
        params.put("signature", signature);

        // If encoding fails, the raw token that was signed stays in the map and is sent unchanged.
        try{
            String token = URLEncoder.encode(paymentToken, "utf8");
            params.put("paymentToken", token);
        } catch (Exception e){

        }

        AsyncHttp.postAsync(ServerUrls.getWalletValidateUrl(), params, new HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    SdkLogger.log("walletValidate result: " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    String message = jsonObject.optString("msg");
                    int code = jsonObject.optInt("code");
                    if (code == 0) {
                        // optString returns "" when "data" is absent, so a code-0 reply without
                        // data still succeeds with an empty string.
                        String json = jsonObject.optString("data");
                        callback.onSuccess(json);
                    } else {
                        callback.onFailure(new Throwable(message), code);
                    }
                } catch (Exception e) {
                    callback.onFailure(new Exception("http request fail"), ErrorMessages.HTTP_EXCEPTION);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo) {
                if (callback != null) {
                    callback.onFailure(t, ErrorMessages.HTTP_EXCEPTION);
                }
            }
        });
    }

    /**
     * The parameters, including session fields, are captured now, before the token check, so the
     * trade request uses the account as it was at call time; extra and isAudit are unsigned.
     */
    public static void createGameOrder(final OrderInfo orderInfo, final ApiCallback<String> callback){
        final HashMap<String, String> params = new HashMap<>();
        putDeviceParams(params);
        params.put("gameOrderId", orderInfo.getGameOrderId());
        putSessionParams(params);
        params.put("gameRoleId", orderInfo.getGameRoleId());
        params.put("gameServerId", String.valueOf(orderInfo.getGameServerId()));
        params.put("price", String.valueOf(orderInfo.getPrice()));
        params.put("productId", orderInfo.getProductId());
        String signature = SignatureUtil.sign(params, LoginState.getConfig().signKey);
        params.put("signature", signature);
        params.put("extra", orderInfo.getExtra());
        params.put("isAudit", String.valueOf(orderInfo.getAudit()));

        final ApiCallback<String> tokenCallback = new ApiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The trade post happens only after checkToken has reported code 0.
                AsyncHttp.postAsync(ServerUrls.getTradeCreateUrl(), params, new HttpCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // parse result.
                        try{
                            JSONObject jsonObject = new JSONObject(result);
                            String message = jsonObject.optString("msg");
                            int code = jsonObject.optInt("code");
                            if (code == 0){
                                JSONObject json = jsonObject.getJSONObject("data");
                                String orderId = json.getString("orderId");

                                // price stays 0 when absent, and the result joins the id and price
                                // with "##": orderId "abc" with price 6.99 gives "abc##6.99", and
                                // without price gives "abc##0.0".
                                double price = 0;
                                // try to read price.
                                if (json.has("price")){
                                    price = json.getDouble("price");
                                }
                                callback.onSuccess(orderId + "##" + price);
                            } else {
                                callback.onFailure(new Throwable(message), code);
                            }
                        } catch (Exception e){
                            // As with the other order calls, any parse failure becomes
                            // HTTP_EXCEPTION rather than HTTP_JSON_EXCEPTION.
                            callback.onFailure(new Exception("http request fail"), ErrorMessages.HTTP_EXCEPTION);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo) {
                        if (callback != null){
                            callback.onFailure(t, ErrorMessages.HTTP_EXCEPTION);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable t, int errorNo) {
                if (callback != null){
                    // A failed token check passes its own errorNo through, while a failed trade
                    // post is remapped to HTTP_EXCEPTION.
                    callback.onFailure(t, errorNo);
                }
            }
        };
        checkToken(tokenCallback);
    }

    /**
     * There is no callback, so the outcome is discarded; postRequest tolerates the null and only
     * logs the reply.
     */
    public static void cancelOrder(String orderId){
        final HashMap<String, String> params = new HashMap<>();
        putDeviceParams(params);
        putSessionParams(params);
        params.put("orderId", orderId);
        String signature = SignatureUtil.sign(params, LoginState.getConfig().signKey);
        params.put("signature", signature);

        final String url = ServerUrls.getTradeCancelUrl();
        postRequest(url, params, null);
    }

    /**
     * Unsigned request keyed only by deviceId; on code 0 it stores the queue number and the
     * current time in LoginState, and any other outcome leaves that state untouched.
     */
    public static void fetchQueue() {
        final HashMap<String, String> params = new HashMap<>();
        params.put("deviceId", LoginState.getConfig().deviceId);

        final String url = ServerUrls.getQueueUrl();
        AsyncHttp.postAsync(url, params, new HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                SdkLogger.log("queue result:"+result);
                // parse result.
                try{
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    if (code == 0){
                        JSONObject json = jsonObject.getJSONObject("data");
                        int queue = json.optInt("queue");
                        LoginState.setRequestCode(queue);
                        LoginState.setTimestamp(System.currentTimeMillis());
                    }
                } catch (Exception e){
                    // Parse errors go only to the log; a non-zero code and transport failures are
                    // ignored entirely.
                    getLogger().severe(e.toString());
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo) {

            }
        });
    }

    /**
     * Gives callbacks and other code the same shared logger the static methods write to.
     */
    public static Logger getLogger(){
        return logger;
    }

    /**
     * Writes the base identity fields, and each key replaces any earlier value, so calling it
     * after other puts would overwrite deviceId, channel or gameId.
     */
    public static void putDeviceParams(HashMap<String, String> params){
        params.put("deviceId", LoginState.getConfig().deviceId);
        params.put("channel", LoginState.getConfig().channel);
        params.put("gameId", LoginState.getConfig().gameId);
    }

    /**
     * Reads the current account on every call and calls its getters directly, so it requires
     * LoginManager to hold a current account at that point.
     */
    public static void putSessionParams(HashMap<String, String> params){
        params.put("openId", LoginManager.getInstance().getCurrentAccount().getOpenId());
        params.put("token", LoginManager.getInstance().getCurrentAccount().getToken());
    }

    /**
     * Signs the device and session fields and posts them to the token-check URL; on code 0 the
     * callback receives the server "msg", and autoLogin and createGameOrder chain their main
     * request off that success.
     */
    public static void checkToken(final ApiCallback<String> callback) {
        final HashMap<String, String> params = new HashMap<>();
        putDeviceParams(params);
        putSessionParams(params);
        String signature = SignatureUtil.sign(params, LoginState.getConfig().signKey);
        params.put("signature", signature);

        final String url = ServerUrls.getCheckTokenUrl();
        postRequest(url, params, callback);
    }

    /**
     * Both passwords are encrypted before signing, so the signature covers the encrypted forms;
     * the URL comes from getChangeCredentialUrl(true).
     */
    public static void changePassword(String oldPassword, String newPassword, final ApiCallback<String> callback){
        final HashMap<String, String> params = new HashMap<>();
        putDeviceParams(params);
        putSessionParams(params);
        params.put("oldPassword", PasswordEncryptor.encrypt(oldPassword));
        params.put("newPassword", PasswordEncryptor.encrypt(newPassword));
        String signature = SignatureUtil.sign(params, LoginState.getConfig().signKey);
        params.put("signature", signature);

        final String url = ServerUrls.getChangeCredentialUrl(true);
        postRequest(url, params, callback);
    }

    /**
     * Posts through HttpRequests.post and reads the response within this call instead of through a
     * callback, so it runs on the caller's thread; the payload is unsigned form data.
     */
    public static void uploadCrashReport(String report, final ApiCallback<String> callback){
        Map<String, String> params = new HashMap<>();
        params.put("gameId", LoginState.getConfig().gameId);
        params.put("version", "1.0.5");
        params.put("type", LoginState.getConfig().channel);
        params.put("message", report);

        try{
            String data = CrashReporter.toQueryString(params);
            HttpResponse response = HttpRequests.post(ServerUrls.getLogUrl(), data, null);
            // The callback fires only for HTTP 200 with code 0, and is never told about failures;
            // exceptions are only logged.
            if (response.getStatusCode() == 200){
                String ret = response.getBody();
                SdkLogger.log("upload crash result:"+ ret);
                JSONObject jsonObject = new JSONObject(ret);
                int code = jsonObject.optInt("code");
                String message = jsonObject.optString("msg");
                if (code == 0 && callback != null){
                    callback.onSuccess(message);
                }
            }
        } catch (Exception e){
            logger.severe(e.toString());
        }
    }

    /**
     * Shared login response handler: on code 0 it builds a LoginResult from "data", stamps
     * loginMode on it and delivers it, and non-zero codes pass the server's code and msg.
     */
    public static void postLoginRequest(String url, final int loginMode, HashMap<String, String> params, final ApiCallback<LoginResult> callback){
        AsyncHttp.postAsync(url, params, new HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                SdkLogger.log("result:"+result);
                try{
                    JSONObject jsonObject = new JSONObject(result);
                    String message = jsonObject.optString("msg");
                    int code = jsonObject.optInt("code");
                    if (code == 0){
                        JSONObject json = jsonObject.getJSONObject("data");
                        LoginResult res = null;
                        // An empty data object reuses the current account object from
                        // LoginManager, so setMode below changes that shared object rather than a
                        // fresh copy.
                        if (json.length() > 0){
                            res = new LoginResult();
                            res.fromJson(json);
                        } else {
                            res = LoginManager.getInstance().getCurrentAccount();
                        }
                        res.setMode(loginMode);
                        callback.onSuccess(res);
                    } else {
                        callback.onFailure(new Throwable(message), code);
                    }
                } catch (Exception e){
                    // Any exception while parsing or building the result, not only a
                    // JSONException, is reported as HTTP_JSON_EXCEPTION.
                    if (callback != null){
                        callback.onFailure(e, ErrorMessages.HTTP_JSON_EXCEPTION);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo) {
                callback.onFailure(t, errorNo);
            }
        });
    }

    /**
     * Shared handler for calls whose success carries no payload: the callback gets the server
     * "msg" text, and a null callback is allowed on every path.
     */
    public static void postRequest(String url, HashMap<String, String> params, final ApiCallback<String> callback){
        AsyncHttp.postAsync(url, params, new HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                SdkLogger.log("result:"+result);
                try{
                    JSONObject jsonObject = new JSONObject(result);
                    String message = jsonObject.optString("msg");
                    int code = jsonObject.optInt("code");
                    if (callback != null){
                        if (code == 0){
                            callback.onSuccess(message);
                        } else {
                            callback.onFailure(new Throwable(message), code);
                        }
                    }
                } catch (Exception e){
                    if (callback != null){
                        callback.onFailure(e, ErrorMessages.HTTP_JSON_EXCEPTION);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo) {
                if (callback != null){
                    callback.onFailure(t, errorNo);
                }
            }
        });
    }

}
