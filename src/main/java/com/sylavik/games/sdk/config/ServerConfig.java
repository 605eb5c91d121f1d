package com.sylavik.games.sdk.config;

import com.sylavik.games.sdk.base.BaseModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The router's answer, applied through ServerUrls.applyConfig.
 */
public class ServerConfig extends BaseModel {
    public String apiHost;
    public String apiVersion;
    public String logUrl;
    public String logstashUrl;
    public String privacyUrl;
    public String userAgreementUrl;
    public String oneStoreUrl;
    public String contactUrl;
    public String[] primaryHosts;
    public String[] secondaryHosts;
    public String[] tertiaryHosts;
    public int sdkVersionCode;
    public int platformCode;
    public int channelCode;
    public int busyThreshold;
    public int maxRequestCode;
    /**
     * 1 means the service is down and serviceMessage is shown instead of the login.
     */
    public int serviceStatus;
    public String serviceMessage;
    /**
     * Share targets turned off by the server: "facebook", "ins".
     */
    public String[] disabledShares;

    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);
        if (json != null) {
            apiHost = json.optString("apiHost");
            apiVersion = json.optString("apiVersion");
            logUrl = json.optString("logUrl");
            logstashUrl = json.optString("logstashUrl");
            privacyUrl = json.optString("privacyUrl");
            userAgreementUrl = json.optString("userAgreementUrl");
            oneStoreUrl = json.optString("oneStoreUrl");
            contactUrl = json.optString("contactUrl");
            primaryHosts = toArray(json.optJSONArray("primaryHosts"));
            secondaryHosts = toArray(json.optJSONArray("secondaryHosts"));
            tertiaryHosts = toArray(json.optJSONArray("tertiaryHosts"));
            sdkVersionCode = json.optInt("sdkVersionCode");
            platformCode = json.optInt("platformCode");
            channelCode = json.optInt("channelCode");
            busyThreshold = json.optInt("busyThreshold");
            maxRequestCode = json.optInt("maxRequestCode");
            serviceStatus = json.optInt("serviceStatus");
            serviceMessage = json.optString("serviceMessage");
            disabledShares = toArray(json.optJSONArray("disabledShares"));
        }
    }

    /**
     * A missing list stays null.
     */
    public static String[] toArray(JSONArray array) {
        if (array == null) return null;
        String[] result = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            result[i] = array.optString(i);
        }
        return result;
    }
}
