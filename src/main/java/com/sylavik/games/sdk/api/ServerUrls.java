/*
 * Holds the SDK's server addresses and numeric codes as static fields and builds endpoint URLs
 * from them. applyConfig copies every value from a ServerConfig, so calls made before it see
 * nulls, zeros or built-in defaults. Most endpoint getters append a fixed path to getApiBaseUrl().
 * The log, logstash, API base, agreement and privacy getters fall back to fixed addresses when
 * their field is null or empty. The pay-host URLs pick a test host only when the API base contains
 * "-test".
 */
package com.sylavik.games.sdk.api;

import android.text.TextUtils;

import com.sylavik.games.sdk.config.ServerConfig;

public class ServerUrls {

    /**
     * sdk 服务器的主机地址
     */
    public static String apiBaseUrl;
    public static String privacyUrl;

    public static String userAgreementUrl;//用户协议
    public static String oneStoreUrl;
    public static int channelCode;
    public static int platformCode;
    public static int sdkVersionCode;
    public static String logUrl;
    public static String logstashUrl;
    public static String[] primaryHosts;
    public static String[] secondaryHosts;
    public static String[] tertiaryHosts;

    public static String contactUrl;
    public static int busyThreshold;
    public static int maxRequestCode;
    public static int serviceStatus;
    public static String serviceMessage;
    public static String[] disabledShares;

    /**
     * Each call overwrites every field, so a null or zero in the new config replaces an earlier
     * value rather than keeping it.
     */
    public static void applyConfig(ServerConfig config) {
        // A null config leaves all current values untouched.
        if (config == null) return;
        // Host and version are joined with a slash: host "h" with version "v3" gives "h/v3". An
        // empty host stores null so getApiBaseUrl falls back to its default.
        apiBaseUrl = TextUtils.isEmpty(config.apiHost) ? null : config.apiHost + "/" + config.apiVersion;
        logUrl = config.logUrl;
        logstashUrl = config.logstashUrl;
        privacyUrl = config.privacyUrl;
        userAgreementUrl = config.userAgreementUrl;
        oneStoreUrl = config.oneStoreUrl;
        primaryHosts = config.primaryHosts;
        secondaryHosts = config.secondaryHosts;
        tertiaryHosts = config.tertiaryHosts;
        contactUrl = config.contactUrl;
        sdkVersionCode = config.sdkVersionCode;
        platformCode = config.platformCode;
        channelCode = config.channelCode;
        busyThreshold = config.busyThreshold;
        maxRequestCode = config.maxRequestCode;
        serviceStatus = config.serviceStatus;
        serviceMessage = config.serviceMessage;
        disabledShares = config.disabledShares;
    }

    public static int getBusyThreshold() {
        return busyThreshold;
    }

    public static int getMaxRequestCode() {
        return maxRequestCode;
    }

    public static int getServiceStatus() {
        return serviceStatus;
    }

    public static String getServiceMessage() {
        return serviceMessage;
    }

    public static String[] getDisabledShares() {
        return disabledShares;
    }

    public static String[] getPrimaryHosts() {
        // clone() returns a new array, so a caller that changes the result does not change the
        // stored host list; an unset list stays null.
        return primaryHosts == null ? null : primaryHosts.clone();
    }

    public static String[] getSecondaryHosts() {
        return secondaryHosts == null ? null : secondaryHosts.clone();
    }

    public static String[] getTertiaryHosts() {
        return tertiaryHosts == null ? null : tertiaryHosts.clone();
    }

    public static String getLogUrl() {
        // An empty string from the config counts as unset, the same as null.
        return TextUtils.isEmpty(logUrl) ? "https://collection.vendor.example/v2/logs" : logUrl;
    }

    public static String getLogUrlFallback() {
        // The fallback log target is the logstash address, including that getter's default.
        return getLogstashUrl();
    }

    public static String getLogstashUrl() {
        return TextUtils.isEmpty(logstashUrl) ? "https://collection.vendor.example/v1/logstash" : logstashUrl;
    }

    /**
     * API 的基础网址
     */
    public static String getApiBaseUrl() {
        // The default is used only while apiBaseUrl is null or empty.
        return TextUtils.isEmpty(apiBaseUrl) ? "https://api.vendor.example/v2" : apiBaseUrl;
    }

    /**
     * 游客登录的链接
     */
    public static String getGuestLoginUrl() {
        return getApiBaseUrl() + "/login/guest";
    }

    /**
     * 注册用户的链接
     */
    public static String getRegisterUrl() {
        return getApiBaseUrl() + "/login/register";
    }

    /**
     * 用户名密码登录
     */
    public static String getLoginUrl() {
        return getApiBaseUrl() + "/user/login";
    }

    /**
     * 自动登录
     */
    public static String getAutoLoginUrl() {
        return getApiBaseUrl() + "/login/auto";
    }



    /**
     * 获取用户信息，同时可以更新用户信息的接口
     *
     * @param modify 是否为更新用户信息
     */
    public static String getUserInfoUrl(boolean modify) {
        // Both paths share the API base: true gives base + "/user/modify", false gives base +
        // "/user/info".
        return getApiBaseUrl() + (modify ? "/user/modify" : "/user/info");
    }

    /**
     * 修改密码，绑定手机号的接口
     *
     * @param changePassword 是否为修改密码，反之亦然
     */
    public static String getChangeCredentialUrl(boolean changePassword) {
        // true selects the password-change path, false the mobile-change path.
        return getApiBaseUrl() + (changePassword ? "/user/chgPwd" : "/user/chgMobile");
    }

    /**
     * 创建交易的接口
     */
    public static String getTradeCreateUrl() {
        return getApiBaseUrl() + "/trade/create";

    }

    /**
     * 取消交易
     */
    public static String getTradeCancelUrl() {
        return getApiBaseUrl() + "/trade/cancel";
    }

    /**
     * 注销账号的接口
     */
    public static String getDestroyAccountUrl() {
        return getApiBaseUrl() + "/user/destroy";
    }

    /**
     * 谷歌完成交易的接口
     */
    public static String getGoogleTradeCompleteUrl() {
        return getApiBaseUrl() + "/trade/complete/google";
    }

    public static String getOneStoreTradeCompleteUrl() {
        return getApiBaseUrl() + "/trade/complete/onestore";
    }

    public static String getForgetPasswordUrl() {
        return getApiBaseUrl() + "/user/forget";
    }

    public static String getForgetCheckUrl() {
        return getApiBaseUrl() + "/user/forgetCheck";
    }

    public static String getForgetMailUrl() {
        return getApiBaseUrl() + "/user/forgetMail";
    }

    public static String getBindingUrl() {
        return getApiBaseUrl() + "/user/binding";
    }

    public static String getContactUrl() {
        // Unlike the agreement and privacy getters, there is no default here, so this is null
        // until a config supplies it.
        return contactUrl;
    }

    /**
     * 检查Token
     */
    public static String getCheckTokenUrl() {
        return getApiBaseUrl() + "/user/checkToken";
    }

    /**
     * 用户协议的H5界面地址
     */
    public static String getUserAgreementUrl() {
        return TextUtils.isEmpty(userAgreementUrl) ? "https://useragreement.vendor-tw.example" : userAgreementUrl;
    }

    /**
     * 隐私协议的H5界面地址
     */
    public static String getPrivacyUrl() {
        return TextUtils.isEmpty(privacyUrl) ? "https://privacy.vendor-tw.example" : privacyUrl;
    }

    public static String getOneStoreUrl() {
        // Returns the configured value as is, with no default.
        return oneStoreUrl;
    }

    public static int getSdkVersionCode() {
        return sdkVersionCode;
    }

    public static int getPlatformCode() {
        return platformCode;
    }

    public static int getChannelCode() {
        return channelCode;
    }

    public static String getRouterUrl() {
        // Router and queue addresses are fixed and do not follow the configured API base.
        return "https://gateway.vendor.example/v1/router";
    }

    public static String getQueueUrl() {
        return "https://gateway.vendor.example/v1/queue";
    }

    public static String getWalletCreateUrl() {
        return "https://pay" + (getApiBaseUrl().contains("-test") ? "-test" : "") + ".vendor.example/v2/useepay/wallet/create";
    }

    public static String getWalletValidateUrl() {
        return "https://pay" + (getApiBaseUrl().contains("-test") ? "-test" : "") + ".vendor.example/v2/useepay/wallet/validate";
    }

    public static String getWalletQueryUrl() {
        return "https://pay" + (getApiBaseUrl().contains("-test") ? "-test" : "") + ".vendor.example/v2/useepay/wallet/query";
    }

    public static String getMyCardRedirectUrl() {
        return "https://pay" + (getApiBaseUrl().contains("-test") ? "-test" : "") + ".vendor.example/v2/mycard/redirect";
    }
}
