/*
 * Stand-in for the SDK's backend, which cannot be had (see StubServer): the in-memory state of one
 * JVM run and the work of every endpoint. Answers are {"code", "msg", "data"}; code 0 is success and
 * errors carry an empty data object.
 *
 * Signatures: every API, pay and trade endpoint is signed the way the SDK's SignatureUtil signs:
 * all params except the unsigned ones, sorted by key, joined "k=v" with "&", then "&key=" + the
 * game's signKey, MD5 lowercase hex. Unsigned everywhere: signature, af_id, extra, tradeType,
 * isAudit, canRegister, transactionId; also password on /user/login and /user/binding. Values are
 * compared after form decoding, so paymentToken and inapp_data_signature (signed raw, sent
 * URL-encoded) check against their raw text. /user/forgetMail and /user/forget are sent unsigned
 * by the SDK; a signature there is checked only when present. Router, queue and logs are unsigned.
 *
 * Passwords are kept as the digest the client sends (MD5 hex of the password text). Register,
 * reset, change and the e-mail bind with canRegister send MD5(password); e-mail login (/user/login
 * type ujoy) and the e-mail bind without canRegister send MD5(URL-encoded password). The stored
 * digest is compared with either, so both paths agree for every password that URL encoding leaves
 * unchanged (letters, digits and . - * _); no digest kept here can bridge other passwords.
 */
package stub;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;
import java.util.function.Consumer;
import java.util.function.Predicate;

final class Backend {
    static final int PARAMS = 20000, NO_ACCOUNT = 20001, BAD_PASSWORD = 20002, EXISTS = 20003,
            BAD_TOKEN = 20004, BAD_CAPTCHA = 20006,
            NO_ORDER = 30002, ORDER_FAILED = 30003, ORDER_CLOSED = 30004, NOT_PAID = 30007,
            PURCHASE_MISMATCH = 30010, ORDER_DONE = 30011;
    static final Set<String> UNSIGNED = Set.of("signature", "af_id", "extra", "tradeType", "isAudit", "canRegister", "transactionId");
    static final List<String> PROVIDERS = List.of("facebook", "google", "naver");
    static final long DESTROY_DELAY = 7 * 24 * 3600;
    static final String MERCHANT_ID = "stub-merchant";

    /** An error answer: code and msg. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String msg) {
            super(msg, null, false, false);
            this.code = code;
        }
    }

    static final class Account {
        String openId, unionId, email, password, deviceId, token, nickname, headImageIcon = "";
        final Map<String, String> ids = new HashMap<>(); // provider -> provider account id
        int status; // 0 normal, 2 scheduled for deletion
        long destroyTime; // seconds
        boolean payed;
    }

    static final class Order {
        String orderId, kind, openId, productId, price, gameOrderId, gameRoleId, gameServerId, extra, transactionId = "";
        String status = "created"; // trade: created|canceled|completed; wallet: created|pending|paid|canceled
    }

    final Map<String, String> signKeys; // gameId -> signKey
    final Properties prices; // the game's products: productId -> price
    final SecureRandom random = new SecureRandom();
    final Map<String, Account> accounts = new LinkedHashMap<>(); // by openId
    final Map<String, String> mailCodes = new HashMap<>(); // lower-case e-mail -> 6-digit code
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<Map<String, String>> events = new ArrayList<>(), crashes = new ArrayList<>();
    long lastId = 10000000; // openIds and order numbers count up from here
    // Server settings seen by router and queue.
    int serviceStatus, queue, busyThreshold = 10, maxRequestCode = 100;
    String serviceMessage = "", inAppSwitchPaySource = "";
    String[] disabledShares = new String[0];

    Backend(Map<String, String> signKeys, Properties prices) {
        this.signKeys = signKeys;
        this.prices = prices;
    }

    /** The answer's JSON text, or null when no endpoint has this group and path. */
    synchronized String handle(String group, String path, Map<String, String> p) {
        // Accounts whose scheduled deletion time has come are deleted.
        long now = now();
        accounts.values().removeIf(a -> a.status == 2 && a.destroyTime <= now);
        Object data;
        try {
            data = route(group, path, p);
        } catch (Fail f) {
            return Json.write(Json.obj("code", f.code, "msg", f.getMessage(), "data", Json.obj()));
        } catch (NumberFormatException e) {
            return Json.write(Json.obj("code", PARAMS, "msg", "bad number: " + e.getMessage(), "data", Json.obj()));
        }
        if (data == NOT_FOUND) return null;
        return Json.write(Json.obj("code", 0, "msg", "success", "data", data == null ? Json.obj() : data));
    }

    private static final Object NOT_FOUND = new Object();

    Object route(String group, String path, Map<String, String> p) {
        switch (group + path) {
            case "gateway/v1/router": return router(p);
            case "gateway/v1/queue": return Json.obj("queue", queue);
            case "api/v2/login/guest": return guestLogin(p);
            case "api/v2/login/register": return register(p);
            case "api/v2/user/login": return login(p);
            case "api/v2/user/binding": return bind(p);
            case "api/v2/login/auto": return loginData(user(p), false, p, true);
            case "api/v2/user/checkToken": user(p); return null;
            case "api/v2/user/info": return userInfo(user(p));
            case "api/v2/user/modify": return modify(p);
            case "api/v2/user/chgPwd": return changePassword(p);
            case "api/v2/user/destroy": return destroy(p);
            case "api/v2/user/forgetMail": return forgetMail(p);
            case "api/v2/user/forget": return forget(p);
            case "api/v2/trade/create": return createTrade(p);
            case "api/v2/trade/cancel": return cancelTrade(p);
            case "api/v2/trade/complete/google": return completeGoogle(p);
            case "api/v2/trade/complete/onestore": return completeOneStore(p);
            case "pay/v2/useepay/wallet/create": return createWallet(p);
            case "pay/v2/useepay/wallet/validate": return validateWallet(p);
            case "pay/v2/useepay/wallet/query": return queryWallet(p);
            case "log/v2/logs":
            case "log/v1/logstash": return log(p);
            case "stub/stub/mail": return mailHook(p);
            case "stub/stub/expire": account(need(p, "openId")).token = null; return null;
            case "stub/stub/order": return orderJson(findOrder(need(p, "orderId"), null, null));
            case "stub/stub/walletpaid": return walletPaidHook(p);
            case "stub/stub/logs": return Json.obj("events", events, "crashes", crashes);
            case "stub/stub/set": return setHook(p);
            default: return NOT_FOUND;
        }
    }

    Object router(Map<String, String> p) {
        if (!signKeys.containsKey(p.get("gameId"))) throw new Fail(PARAMS, "unknown gameId");
        return Json.obj("apiHost", "https://api.sdk-backend.example", "apiVersion", "v2",
                "logUrl", "https://collection.vendor.example/v2/logs",
                "logstashUrl", "https://collection.vendor.example/v1/logstash",
                "privacyUrl", "https://privacy.vendor-tw.example",
                "userAgreementUrl", "https://useragreement.vendor-tw.example",
                "oneStoreUrl", "https://onestore.vendor.example",
                "contactUrl", "https://support.vendor.example/contact",
                "primaryHosts", List.of("127.0.0.1"), "secondaryHosts", List.of(), "tertiaryHosts", List.of(),
                "sdkVersionCode", 105, "platformCode", 1, "channelCode", 1,
                "busyThreshold", busyThreshold, "maxRequestCode", maxRequestCode,
                "serviceStatus", serviceStatus, "serviceMessage", serviceMessage,
                "disabledShares", disabledShares);
    }

    Object guestLogin(Map<String, String> p) {
        verify(p);
        String deviceId = need(p, "deviceId");
        return findOrCreate(x -> deviceId.equals(x.deviceId), x -> x.deviceId = deviceId, p);
    }

    Object register(Map<String, String> p) {
        verify(p);
        String email = need(p, "email"), password = need(p, "password");
        if (byEmail(email) != null) throw new Fail(EXISTS, "account exists");
        Account a = newAccount();
        a.email = email;
        a.password = password;
        return loginData(a, true, p, true);
    }

    /** Third-party login (find or create by provider id), or e-mail login with type ujoy. */
    Object login(Map<String, String> p) {
        verify(p, "password");
        String type = need(p, "type"), account = need(p, "account"), password = p.getOrDefault("password", "");
        if ("ujoy".equals(type)) {
            Account a = byEmail(account);
            if (a == null) throw new Fail(NO_ACCOUNT, "account not found");
            if (!password.equals(a.password)) throw new Fail(BAD_PASSWORD, "wrong password");
            return loginData(a, false, p, true);
        }
        checkProvider(type);
        if (password.isEmpty()) throw new Fail(PARAMS, "access token missing");
        return findOrCreate(x -> account.equals(x.ids.get(type)), x -> x.ids.put(type, account), p);
    }

    /** Binds an e-mail (type ujoy) or a provider id to the session's account; keeps its token. */
    Object bind(Map<String, String> p) {
        Account a = user(p, "password");
        String type = need(p, "type"), account = need(p, "account"), password = p.getOrDefault("password", "");
        if ("ujoy".equals(type)) {
            Account owner = byEmail(account);
            if (owner != null && owner != a) throw new Fail(EXISTS, "e-mail bound to another account");
            if (owner == a) {
                if (!password.equals(a.password)) throw new Fail(BAD_PASSWORD, "wrong password");
            } else {
                if (!"1".equals(p.get("canRegister"))) throw new Fail(NO_ACCOUNT, "account not found");
                if (a.email != null) throw new Fail(EXISTS, "account already has an e-mail");
                if (password.isEmpty()) throw new Fail(PARAMS, "password missing");
                a.email = account;
                a.password = password;
            }
        } else {
            checkProvider(type);
            if (password.isEmpty()) throw new Fail(PARAMS, "access token missing");
            Account owner = find(x -> account.equals(x.ids.get(type)));
            if (owner != null && owner != a) throw new Fail(EXISTS, type + " account bound to another account");
            String current = a.ids.get(type);
            if (current != null && !current.equals(account)) throw new Fail(EXISTS, "account already has a " + type + " id");
            a.ids.put(type, account);
        }
        return loginData(a, false, p, false);
    }

    Object modify(Map<String, String> p) {
        Account a = user(p);
        String key = need(p, "key"), value = need(p, "value").trim();
        if (value.isEmpty()) throw new Fail(PARAMS, "value missing");
        switch (key) {
            case "nickname": a.nickname = value; break;
            case "headImageIcon": a.headImageIcon = value; break;
            default: throw new Fail(PARAMS, "unknown key");
        }
        return userInfo(a);
    }

    Object changePassword(Map<String, String> p) {
        Account a = user(p);
        String oldPassword = need(p, "oldPassword"), newPassword = need(p, "newPassword");
        if (a.email == null) throw new Fail(NO_ACCOUNT, "no e-mail account");
        if (!oldPassword.equals(a.password)) throw new Fail(BAD_PASSWORD, "wrong password");
        a.password = newPassword;
        return null;
    }

    /** Status "2" schedules deletion in 7 days; "0" restores the account. */
    Object destroy(Map<String, String> p) {
        Account a = user(p);
        String status = need(p, "status");
        if (!"2".equals(status) && !"0".equals(status)) throw new Fail(PARAMS, "unknown status");
        a.status = Integer.parseInt(status);
        a.destroyTime = a.status == 2 ? now() + DESTROY_DELAY : 0;
        return null;
    }

    Object forgetMail(Map<String, String> p) {
        verifyIfSigned(p);
        String email = need(p, "email");
        if (byEmail(email) == null) throw new Fail(NO_ACCOUNT, "account not found");
        mailCodes.put(email.toLowerCase(Locale.ROOT), String.format("%06d", random.nextInt(1000000)));
        return null;
    }

    Object forget(Map<String, String> p) {
        verifyIfSigned(p);
        String email = need(p, "email"), captcha = need(p, "captcha"), password = need(p, "password");
        Account a = byEmail(email);
        if (a == null) throw new Fail(NO_ACCOUNT, "account not found");
        String key = email.toLowerCase(Locale.ROOT);
        if (!captcha.equals(mailCodes.get(key))) throw new Fail(BAD_CAPTCHA, "wrong code");
        mailCodes.remove(key);
        a.password = password;
        return null;
    }

    Object createTrade(Map<String, String> p) {
        Account a = user(p);
        need(p, "productId");
        double price = Double.parseDouble(need(p, "price")); // not a number: PARAMS (see handle)
        if (!(price >= 0) || Double.isInfinite(price)) throw new Fail(ORDER_FAILED, "bad price");
        Order o = newOrder("trade", a, p);
        o.price = String.valueOf(price);
        return Json.obj("orderId", o.orderId, "price", price);
    }

    Object cancelTrade(Map<String, String> p) {
        Order o = findOrder(need(p, "orderId"), user(p), "trade");
        if ("completed".equals(o.status)) throw new Fail(ORDER_DONE, "order already completed");
        o.status = "canceled";
        return null;
    }

    Object completeGoogle(Map<String, String> p) {
        Order o = findOrder(need(p, "orderId"), user(p), "trade");
        String purchase = need(p, "inapp_purchase_data");
        need(p, "inapp_data_signature");
        String productId = Json.field(purchase, "productId");
        if (productId != null && !productId.equals(o.productId)) throw new Fail(PURCHASE_MISMATCH, "purchase is for another product");
        String storeOrderId = Json.field(purchase, "orderId");
        return complete(o, storeOrderId == null ? "" : storeOrderId);
    }

    Object completeOneStore(Map<String, String> p) {
        Order o = findOrder(need(p, "orderId"), user(p), "trade");
        String purchaseId = need(p, "purchaseId");
        return complete(o, p.getOrDefault("transactionId", purchaseId));
    }

    /** A paid purchase completes its order even after a cancel; completing twice is accepted. */
    Object complete(Order o, String transactionId) {
        if (!"completed".equals(o.status)) {
            o.transactionId = transactionId;
            setStatus(o, "completed");
        }
        return Json.obj("orderId", o.orderId, "status", o.status);
    }

    Object createWallet(Map<String, String> p) {
        Account a = user(p);
        String price = prices.getProperty(need(p, "productId"));
        if (price == null) throw new Fail(ORDER_FAILED, "unknown product");
        Order o = newOrder("wallet", a, p);
        o.price = price;
        return Json.obj("orderId", o.orderId, "price", o.price, "country", "TW", "currency", "USD",
                "payConfig", Json.obj(
                        "allowed_card_auth_methods", List.of("PAN_ONLY", "CRYPTOGRAM_3DS"),
                        "allowed_card_networks", List.of("VISA", "MASTERCARD", "JCB"),
                        "configuration", Json.obj("merchant_identifier", MERCHANT_ID, "merchant_name", "Stub Merchant")));
    }

    /** The payment token's text decides: "pending" leaves it pending, "cancel" cancels, else paid. */
    Object validateWallet(Map<String, String> p) {
        Order o = findOrder(need(p, "orderId"), user(p), "wallet");
        String token = need(p, "paymentToken").toLowerCase(Locale.ROOT);
        if (!MERCHANT_ID.equals(p.get("merchantIdentifier"))) throw new Fail(PARAMS, "unknown merchant");
        if ("paid".equals(o.status)) return "Succeeded";
        if ("canceled".equals(o.status)) throw new Fail(ORDER_CLOSED, "order canceled");
        // No payment processor is asked here, unlike a real Google Pay payment, which a processor
        // must settle. The lower-cased token text alone picks the outcome: "tok-Pending" gives
        // Pending, while "x" gives Succeeded.
        if (token.contains("pending")) {
            o.status = "pending";
            return "Pending";
        }
        if (token.contains("cancel")) {
            o.status = "canceled";
            return "Canceled";
        }
        setStatus(o, "paid");
        return "Succeeded";
    }

    Object queryWallet(Map<String, String> p) {
        Order o = findOrder(need(p, "orderId"), user(p), "wallet");
        if ("canceled".equals(o.status)) throw new Fail(ORDER_CLOSED, "order canceled");
        if (!"paid".equals(o.status)) throw new Fail(NOT_PAID, "order not yet paid");
        return Json.obj("orderId", o.orderId, "status", o.status);
    }

    /** Analytics events carry "event"; anything else (gameId, version, type, message) is a crash log. */
    Object log(Map<String, String> p) {
        (p.containsKey("event") ? events : crashes).add(new LinkedHashMap<>(p));
        return null;
    }

    Object mailHook(Map<String, String> p) {
        String email = need(p, "email");
        String code = mailCodes.get(email.toLowerCase(Locale.ROOT));
        if (code == null) throw new Fail(NO_ACCOUNT, "no code mailed to " + email);
        return Json.obj("email", email, "code", code);
    }

    Object walletPaidHook(Map<String, String> p) {
        Order o = findOrder(need(p, "orderId"), null, "wallet");
        if (!"pending".equals(o.status) && !"created".equals(o.status)) throw new Fail(ORDER_CLOSED, "order is " + o.status);
        setStatus(o, "paid");
        return orderJson(o);
    }

    Object setHook(Map<String, String> p) {
        if (p.containsKey("serviceStatus")) serviceStatus = Integer.parseInt(p.get("serviceStatus"));
        if (p.containsKey("serviceMessage")) serviceMessage = p.get("serviceMessage");
        if (p.containsKey("queue")) queue = Integer.parseInt(p.get("queue"));
        if (p.containsKey("busyThreshold")) busyThreshold = Integer.parseInt(p.get("busyThreshold"));
        if (p.containsKey("maxRequestCode")) maxRequestCode = Integer.parseInt(p.get("maxRequestCode"));
        if (p.containsKey("disabledShares")) {
            disabledShares = Arrays.stream(p.get("disabledShares").split(",")).map(String::trim).filter(s -> !s.isEmpty()).toArray(String[]::new);
        }
        if (p.containsKey("inAppSwitchPaySource")) inAppSwitchPaySource = p.get("inAppSwitchPaySource");
        return Json.obj("serviceStatus", serviceStatus, "serviceMessage", serviceMessage, "queue", queue,
                "busyThreshold", busyThreshold, "maxRequestCode", maxRequestCode,
                "disabledShares", disabledShares, "inAppSwitchPaySource", inAppSwitchPaySource);
    }

    void verify(Map<String, String> p, String... alsoUnsigned) {
        String signature = p.get("signature");
        if (signature == null || signature.isEmpty()) throw new Fail(PARAMS, "signature missing");
        String key = signKeys.get(p.get("gameId"));
        if (key == null) throw new Fail(PARAMS, "unknown gameId");
        Map<String, String> signed = new TreeMap<>(p);
        signed.keySet().removeAll(UNSIGNED);
        signed.keySet().removeAll(Arrays.asList(alsoUnsigned));
        if (!sign(signed, key).equalsIgnoreCase(signature)) throw new Fail(PARAMS, "signature error");
    }

    void verifyIfSigned(Map<String, String> p) {
        if (p.containsKey("signature")) verify(p);
    }

    /** SignatureUtil's scheme over the given (already filtered) params. */
    static String sign(Map<String, String> params, String signKey) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
        }
        sb.append("&key=").append(signKey);
        return md5(sb.toString());
    }

    static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String need(Map<String, String> p, String key) {
        String value = p.get(key);
        if (value == null || value.isEmpty()) throw new Fail(PARAMS, key + " missing");
        return value;
    }

    static void checkProvider(String type) {
        if (!PROVIDERS.contains(type)) throw new Fail(PARAMS, "unknown type " + type);
    }

    /** A signed request's session account (see verify and session). */
    Account user(Map<String, String> p, String... alsoUnsigned) {
        verify(p, alsoUnsigned);
        return session(p);
    }

    /** The account of openId whose current token is the given one. */
    Account session(Map<String, String> p) {
        Account a = accounts.get(p.get("openId"));
        String token = p.get("token");
        if (a == null || a.token == null || !a.token.equals(token)) throw new Fail(BAD_TOKEN, "token invalid or expired");
        return a;
    }

    Account account(String openId) {
        Account a = accounts.get(openId);
        if (a == null) throw new Fail(NO_ACCOUNT, "account not found");
        return a;
    }

    Account find(Predicate<Account> test) {
        return accounts.values().stream().filter(test).findFirst().orElse(null);
    }

    /** Logs in the first account that passes test, or a new one set up by init (isNew 1). */
    Object findOrCreate(Predicate<Account> test, Consumer<Account> init, Map<String, String> p) {
        Account a = find(test);
        if (a != null) return loginData(a, false, p, true);
        a = newAccount();
        init.accept(a);
        return loginData(a, true, p, true);
    }

    Account byEmail(String email) {
        return find(x -> email.equalsIgnoreCase(x.email));
    }

    Account newAccount() {
        Account a = new Account();
        a.openId = String.valueOf(++lastId);
        a.unionId = "U" + a.openId;
        a.nickname = "Player" + a.openId;
        accounts.put(a.openId, a);
        return a;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return hex(bytes);
    }

    static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /**
     * The login answer. signature lets a game server check the login: SignatureUtil's scheme over
     * openId, time and token with the game's signKey.
     */
    Object loginData(Account a, boolean isNew, Map<String, String> p, boolean newToken) {
        if (newToken || a.token == null) a.token = newToken();
        long time = now();
        Map<String, String> signed = new TreeMap<>();
        signed.put("openId", a.openId);
        signed.put("time", String.valueOf(time));
        signed.put("token", a.token);
        return Json.obj("openId", a.openId, "unionId", a.unionId, "token", a.token, "time", time,
                "isNew", isNew ? 1 : 0, "signature", sign(signed, signKeys.get(p.get("gameId"))),
                "inAppSwitchPaySource", inAppSwitchPaySource,
                "info", Json.obj("email", orEmpty(a.email), "mobile", "", "deviceId", orEmpty(a.deviceId),
                        "facebookId", orEmpty(a.ids.get("facebook")), "googleId", orEmpty(a.ids.get("google")),
                        "naverId", orEmpty(a.ids.get("naver")), "payed", a.payed ? "1" : "0", "status", a.status),
                "extra", Json.obj("destroyTime", a.destroyTime));
    }

    /** bindInfo lists what the account is bound to, comma-separated: email, facebook, google, naver. */
    Object userInfo(Account a) {
        List<String> bound = new ArrayList<>();
        if (a.email != null) bound.add("email");
        for (String provider : PROVIDERS) {
            if (a.ids.containsKey(provider)) bound.add(provider);
        }
        return Json.obj("nickname", a.nickname, "headImageIcon", a.headImageIcon, "bindInfo", String.join(",", bound),
                "openId", a.openId, "email", orEmpty(a.email));
    }

    static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    Order newOrder(String kind, Account a, Map<String, String> p) {
        Order o = new Order();
        o.orderId = (kind.equals("trade") ? "T" : "W") + (++lastId);
        o.kind = kind;
        o.openId = a.openId;
        o.productId = p.get("productId");
        o.gameOrderId = orEmpty(p.get("gameOrderId"));
        o.gameRoleId = orEmpty(p.get("gameRoleId"));
        o.gameServerId = orEmpty(p.get("gameServerId"));
        o.extra = orEmpty(p.get("extra"));
        orders.put(o.orderId, o);
        return o;
    }

    /** The order, which must exist, belong to owner (when given) and be of kind (when given). */
    Order findOrder(String orderId, Account owner, String kind) {
        Order o = orders.get(orderId);
        if (o == null || (owner != null && !owner.openId.equals(o.openId)) || (kind != null && !kind.equals(o.kind))) {
            throw new Fail(NO_ORDER, "order not found");
        }
        return o;
    }

    /** Sets an order's status; a paid or completed order marks its account as having paid. */
    void setStatus(Order o, String status) {
        o.status = status;
        Account a = accounts.get(o.openId);
        if (a != null && (status.equals("paid") || status.equals("completed"))) a.payed = true;
    }

    static Object orderJson(Order o) {
        return Json.obj("orderId", o.orderId, "kind", o.kind, "status", o.status, "openId", o.openId,
                "productId", o.productId, "price", o.price, "gameOrderId", o.gameOrderId, "gameRoleId", o.gameRoleId,
                "gameServerId", o.gameServerId, "extra", o.extra, "transactionId", o.transactionId);
    }
}
