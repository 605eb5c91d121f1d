/*
 * Parses a payment order reply. Order fields sit at the top level, and a nested payConfig carries
 * the allowed card methods and networks plus the merchant identity. fromJson is the only logic;
 * everything else is plain public fields.
 */
package com.sylavik.games.sdk.bean;

import com.sylavik.games.sdk.base.BaseModel;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletInfo extends BaseModel implements Serializable {
    public String country;
    public String currency;
    public String orderId;
    public String price;

    public String allowedCardAuthMethods;
    public String allowedCardNetworks;
    public String merchantId;
    public String merchantName;

    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);
        if (json != null) {
            // optString gives "" for a missing key, so these four fields are never null after a
            // non-null json.
            country = json.optString("country");
            currency = json.optString("currency");
            orderId = json.optString("orderId");
            price = json.optString("price");

            try {
                // The payConfig block stops at its first missing object or array. The
                // JSONException is swallowed, so fields set before the failure keep their new
                // values and later ones keep their old values; for example, a missing
                // allowed_card_networks leaves merchantId untouched. The two arrays are stored as
                // JSON text through toString.
                JSONObject payConfig = json.getJSONObject("payConfig");
                allowedCardAuthMethods = payConfig.getJSONArray("allowed_card_auth_methods").toString();
                allowedCardNetworks = payConfig.getJSONArray("allowed_card_networks").toString();
                JSONObject configuration = payConfig.getJSONObject("configuration");
                merchantId = configuration.optString("merchant_identifier");
                merchantName = configuration.optString("merchant_name");
            } catch (JSONException ignored) {}
        }
    }
}
