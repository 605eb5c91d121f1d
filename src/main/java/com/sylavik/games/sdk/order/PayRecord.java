/*
 * Holds one store purchase with the ids needed to report it, and converts it to and from JSON so
 * it can be stored and reloaded. Identity rests on type and orderId alone: equals and hashCode use
 * just those two fields. A reloaded copy therefore equals the in-memory one even though retryCount
 * is not saved.
 */
package com.sylavik.games.sdk.order;

import com.sylavik.games.sdk.base.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase waiting to be reported to the server. Two records are the same when their order
 * id and type match, so the pay queue and PayStore hold each order once.
 */
public class PayRecord extends BaseModel {
    public int type;
    public String openId;
    public String userId;
    /**
     * Starts as an empty string rather than null, and fromJson also reads a missing orderId as
     * empty, so equals and hashCode normally see a non-null value.
     */
    public String orderId = "";
    public String signature;
    public String purchaseData;
    public String purchaseId;
    public String transactionId;
    public boolean needNotify;
    /**
     * Sends left before a "not yet paid" record is dropped; kept in memory only.
     */
    public int retryCount = 3;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * A record that needs a notice gets payFinish code 10 once the server confirms it.
     */
    public void setNeedNotify(boolean needNotify) {
        this.needNotify = needNotify;
    }

    public boolean shouldNotify() {
        return needNotify;
    }

    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);
        if (json != null) {
            // Missing keys give defaults: type 0, needNotify false, orderId empty, and null for
            // every other string.
            type = json.optInt("type");
            openId = json.optString("openId", null);
            userId = json.optString("userId", null);
            orderId = json.optString("orderId");
            signature = json.optString("signature", null);
            purchaseData = json.optString("purchaseData", null);
            purchaseId = json.optString("purchaseId", null);
            transactionId = json.optString("transactionId", null);
            needNotify = json.optBoolean("needNotify");
        }
    }

    /**
     * Null fields are left out, so they read back as null.
     */
    @Override
    public JSONObject toJson(JSONObject json) {
        // This record's keys are added to whatever object the base class returns.
        json = super.toJson(json);
        try {
            json.put("type", type);
            json.put("openId", openId);
            json.put("userId", userId);
            json.put("orderId", orderId);
            json.put("signature", signature);
            json.put("purchaseData", purchaseData);
            json.put("purchaseId", purchaseId);
            json.put("transactionId", transactionId);
            json.put("needNotify", needNotify);
        } catch (JSONException e) {
            // A failed put is only printed; the object is still returned with the keys written
            // before the failure.
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PayRecord)) return false;
        PayRecord other = (PayRecord) o;
        // retryCount, needNotify and the purchase data are ignored, so a record with the same type
        // and order id matches an earlier one whatever its other fields hold.
        return type == other.type
                && (orderId == null ? other.orderId == null : orderId.equals(other.orderId));
    }

    @Override
    public int hashCode() {
        // Agrees with equals: type 6 with orderId "A" hashes to 31 * 6 + 65 = 251. Changing type
        // or orderId while the record sits in a hashed collection would leave it filed under its
        // old hash.
        return 31 * type + (orderId == null ? 0 : orderId.hashCode());
    }
}
