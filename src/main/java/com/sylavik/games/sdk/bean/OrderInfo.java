package com.sylavik.games.sdk.bean;

import org.json.JSONObject;

/**
 * A game's purchase request, as the game passes it to pay().
 */
public class OrderInfo {
    public String gameOrderId;
    public int gameServerId;
    public String gameRoleId;
    public String productId;
    public double price;
    public String extra;
    public int audit;

    /**
     * Reads the order fields; missing keys give "" or 0.
     */
    public void setOrderJson(JSONObject json) {
        gameOrderId = json.optString("gameOrderId");
        gameServerId = json.optInt("gameServerId");
        gameRoleId = json.optString("gameRoleId");
        productId = json.optString("productId");
        price = json.optDouble("price", 0);
        extra = json.optString("extra");
        audit = json.optInt("audit");
    }

    public String getGameOrderId() {
        return gameOrderId;
    }

    public int getGameServerId() {
        return gameServerId;
    }

    public String getGameRoleId() {
        return gameRoleId;
    }

    public String getProductId() {
        return productId;
    }

    public double getPrice() {
        return price;
    }

    public String getExtra() {
        return extra;
    }

    public int getAudit() {
        return audit;
    }
}
