package com.sylavik.games.sdk.model;

import com.sylavik.games.sdk.base.BaseModel;

import org.json.JSONObject;

/**
 * User info answered by the user info and modify calls. headImageIcon is an avatar drawable name
 * such as "R.drawable.ujoy_avatar_3".
 */
public class ResultBean extends BaseModel {
    public String nickname;
    public String headImageIcon;
    public String bindInfo;

    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);
        if (json != null) {
            nickname = json.optString("nickname");
            headImageIcon = json.optString("headImageIcon");
            bindInfo = json.optString("bindInfo");
        }
    }
}
