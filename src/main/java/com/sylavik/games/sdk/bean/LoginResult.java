/*
 * Holds a user's login session as returned by the server. fromJson fills it from a response,
 * toJson writes back only openId, unionId, token and mode, and the getters expose the rest.
 * isValid and isLoggedIn are derived from openId and token, and clearToken ends a login by
 * emptying the token. mode decides which account id setLoginId fills, and setMode raises
 * modeChanged so callers can tell an explicit change from the default or a parsed value.
 */
package com.sylavik.games.sdk.bean;

import android.text.TextUtils;

import com.sylavik.games.sdk.base.BaseModel;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResult extends BaseModel implements Serializable {
    public int status;
    public Long time;
    public String token;
    public String signature;
    public String openId;
    public String unionId;
    public String email;// 0 email
    public int isNew;
    public String mobile;
    public String deviceId;
    public String facebookId;// 2 facebook
    public String googleId; // 4 google
    public String naverId;// 5 naver
    public String payed;
    public String bindInfo;
    public String inAppSwitchPaySource; //app in 切换支付渠道
    public long destroyTime;//注销预约时间

    /**
     * Starts at 1, which matches no branch in setLoginId, so a login id is dropped until setMode
     * or fromJson sets a known mode.
     */
    public int mode = 1; //0=email,2=facebook,4=google,5=naver
    public int errorCode;
    public boolean modeChanged; //是否切换了模式，

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Sets an empty string rather than null, so toJson still writes a token key with value "" and
     * isLoggedIn turns false while isValid can stay true.
     */
    public void clearToken(){
        token = "";
    }



    public int getMode() {
        return mode;
    }

    public String getMobile() {
        return mobile;
    }

    public long getDestroyTime() {
        return destroyTime;
    }

    public String getEmail() {
        return email;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public String getGoogleId() {
        return googleId;
    }

    public String getInAppSwitchPaySource() {
        return inAppSwitchPaySource;
    }

    public String getNaverId() {
        return naverId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getPayed() {
        return payed;
    }

    public String getSignature() {
        return signature;
    }

    public int getStatus() {
        return status;
    }

    public Long getTime() {
        return time;
    }

    public String getToken() {
        return token;
    }

    /**
     * Valid once the server has given an openId.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(openId);
    }

    /**
     * Logged in while the result is valid and still holds a token; clearToken ends that.
     */
    public boolean isLoggedIn() {
        return isValid() && !TextUtils.isEmpty(token);
    }

    public String getUnionId() {
        return unionId;
    }

    public void setDestroyTime(long destroyTime) {
        this.destroyTime = destroyTime;
    }

    public void setInAppSwitchPaySource(String inAppSwitchPaySource) {
        this.inAppSwitchPaySource = inAppSwitchPaySource;
    }

    public void setPayed(String payed) {
        this.payed = payed;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "LoginResult{" +
                "openId=" + openId +
                ", unionId=" + unionId +
                ", token=" + token +
                ", time=" + time +
                ", signature=" + signature +
                ",info:{email=" + email +
                ", mobile=" + mobile +
                ", deviceId=" + deviceId +
                ", facebookId=" + facebookId +
                ", googleId='" + googleId +
                ", naverId='" + naverId +
                ", status=" + status +
                "},extra:{destroyTime="+destroyTime+
                "}}";
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Only this setter raises modeChanged. fromJson changes mode without raising it, and nothing
     * here resets the flag.
     */
    public void setMode(int mode) {
        this.mode = mode;
        this.modeChanged = true;
    }

    public String getBindInfo() {
        return bindInfo;
    }

    public int isNew() {
        return isNew;
    }

    @Override
    public JSONObject toJson(JSONObject json) {
        JSONObject jo = super.toJson(json);
        try {
            jo.put("openId", openId);
            jo.put("unionId", unionId);
            // The token is null only before any fromJson, because optString stores "" for a
            // missing token; a null token is left out of the output.
            if (token != null) {
                jo.put("token", token);
            }
            jo.put("mode", mode);
        } catch (JSONException e) {
            // On a JSONException the object is returned with whatever keys were put before the
            // failure.
            e.printStackTrace();
        }
        return jo;
    }

    public void setBindInfo(String bindInfo) {
        this.bindInfo = bindInfo;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Null or empty ids are ignored, and so is any mode other than 0, 2, 4 or 5. For example, mode
     * 4 with "abc" sets only googleId.
     */
    public void setLoginId(String loginId) {
        if (!TextUtils.isEmpty(loginId)) {
            if (mode == 2) {
                facebookId = loginId;
            } else if (mode == 0) {
                email = loginId;
            }else if (mode == 4) {
                googleId = loginId;
            }else if (mode == 5) {
                naverId = loginId;
            }
        }
    }

    public boolean isModeChanged() {
        return modeChanged;
    }

    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);
        if (json != null) {

            // optString yields "" for a missing key, so after a non-null json these fields are
            // never null; time and isNew fall back to 0.
            this.openId = json.optString("openId");
            this.unionId = json.optString("unionId");
            this.token = json.optString("token");
            this.time = json.optLong("time");
            this.isNew = json.optInt("isNew",0);
            this.signature = json.optString("signature");
            this.inAppSwitchPaySource = json.optString("inAppSwitchPaySource");

            JSONObject infoJo = null;
            try {
                // mode keeps its current value when the key is absent.
                if (json.has("mode")){
                    mode = json.getInt("mode");
                }
                // From here on, parsing stops at the first failure. A missing info object, a
                // missing or non-numeric status, or a missing extra or destroyTime throws. The
                // exception is swallowed, and every field after that point keeps its earlier
                // value. For example, a response with info but no extra fills email through status
                // and leaves destroyTime unchanged.
                infoJo = json.getJSONObject("info");
                this.email = infoJo.optString("email");
                this.mobile = infoJo.optString("mobile");
                this.deviceId = infoJo.optString("deviceId");
                this.facebookId = infoJo.optString("facebookId");
                this.googleId = infoJo.optString("googleId");
                this.naverId = infoJo.optString("naverId");
                this.payed = infoJo.optString("payed");
                this.status = infoJo.getInt("status");

                JSONObject extra = json.getJSONObject("extra");
                this.destroyTime = extra.getLong("destroyTime");

            } catch (JSONException ignored) {
            }
        }
    }
}
