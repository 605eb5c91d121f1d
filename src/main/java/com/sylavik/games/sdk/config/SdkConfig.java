package com.sylavik.games.sdk.config;

import android.content.Context;

import com.sylavik.games.sdk.util.SdkLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The game's settings from assets/ujoy_config.properties. deviceId and packageName are set at
 * runtime.
 */
public class SdkConfig {
    public static final String FILE_NAME = "ujoy_config.properties";

    public String appId;
    public String appKey;
    public String gameId;
    public String clientId;
    public String channel;
    public String channelTag;
    public String signKey;
    public String version;
    public String store;
    public boolean disableDns;
    public String deviceId;
    public String packageName;

    /**
     * A missing or unreadable file is logged and leaves every setting null (disableDns false).
     */
    public void load(Context context) {
        Properties props = new Properties();
        try (InputStream in = context.getAssets().open(FILE_NAME)) {
            props.load(in);
        } catch (IOException e) {
            SdkLogger.error("cannot read " + FILE_NAME, e);
        }
        appId = props.getProperty("appId");
        appKey = props.getProperty("appKey");
        gameId = props.getProperty("gameId");
        clientId = props.getProperty("clientId");
        channel = props.getProperty("channel");
        channelTag = props.getProperty("channelTag");
        signKey = props.getProperty("signKey");
        version = props.getProperty("version");
        store = props.getProperty("store");
        disableDns = Boolean.parseBoolean(props.getProperty("disableDns"));
    }
}
