package com.sylavik.games.sdk.base;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the JSON beans. Subclasses override fromJson(JSONObject) and toJson(JSONObject), calling
 * super first.
 */
public class BaseModel {

    public void fromJson(JSONObject json) {
    }

    /**
     * Parses the text and hands it to fromJson(JSONObject); text that is not a JSON object is
     * logged and leaves the fields as they were.
     */
    public void fromJson(String json) {
        try {
            fromJson(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes into the given object, or a new one when it is null, and returns it.
     */
    public JSONObject toJson(JSONObject json) {
        return json == null ? new JSONObject() : json;
    }

    public String toJson() {
        return toJson(null).toString();
    }
}
