/*
 * Wraps the Helpshift support library. It installs the library with the app id and key from
 * LoginState's config, and opens its FAQ or conversation screen after adding locale, account,
 * store, device, storage, network and battery details to the caller's metadata. Both show methods
 * pass the metadata under "customMetadata"; only the FAQ screen also sets contact-us to always be
 * available.
 */
package com.sylavik.games.sdk.support;

import android.app.Activity;
import android.app.Application;

import com.helpshift.Helpshift;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.util.AppInfo;
import com.sylavik.games.sdk.util.DeviceInfo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class HelpshiftHelper {
    public static void installHelpshift(Application application) {
        try {
            Map<String, Object> config = new HashMap<>();
            config.put("screenOrientation", 3);
            Helpshift.install(application, LoginState.getConfig().appId, LoginState.getConfig().appKey, config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showFaqsWithMetadata(Activity activity, HashMap<String, Object> metaData) {
        // A non-null caller map is changed in place, and device keys overwrite any caller entries
        // with the same name.
        HashMap<String, Object> customMetaData = metaData == null ? new HashMap<>() : metaData;
        addDeviceMetadata(activity, customMetaData);

        HashMap<String, Object> config = new HashMap<>();
        config.put("customMetadata", customMetaData);
        config.put("enableContactUs", "ALWAYS");

        Helpshift.showFAQs(activity, config);
    }

    public static void showConversationWithMetadata(Activity activity, HashMap<String, Object> metaData) {
        HashMap<String, Object> customMetaData = metaData == null ? new HashMap<>() : metaData;
        addDeviceMetadata(activity, customMetaData);

        HashMap<String, Object> config = new HashMap<>();
        config.put("customMetadata", customMetaData);
        Helpshift.showConversation(activity, config);
    }

    public static void addDeviceMetadata(Activity activity, HashMap<String, Object> metaData) {
        Locale locale = Locale.getDefault();
        metaData.put("Country Code", locale.getDisplayCountry());
        // The key includes a trailing space, so anyone reading this metadata must match it
        // exactly.
        metaData.put("Language ", locale.getDisplayLanguage());
        metaData.put("Full Privacy mode", "OFF");
        metaData.put("Platform", "Android");

        LoginResult loginResult = LoginManager.getInstance().getCurrentAccount();
        if (loginResult != null) {
            metaData.put("Open ID", loginResult.getOpenId());
        }

        // Any store value other than "GP" is reported as Onestore; store must be non-null or
        // equals throws.
        metaData.put("Store", LoginState.getConfig().store.equals("GP") ? "GooglePlay" : "Onestore");

        // The same string is used for "Device RAM" and then split for the free and total space. It
        // must contain at least one '/', or reading spaceArr[1] throws
        // ArrayIndexOutOfBoundsException.
        String spaceInfo = DeviceInfo.getStorageInfo(activity);
        metaData.put("Device RAM", spaceInfo);
        metaData.put("Device CPU", DeviceInfo.getCpu(activity));
        metaData.put("Application Identifier", activity.getPackageName());
        metaData.put("Application Version", AppInfo.getVersionName(activity));
        metaData.put("Name", AppInfo.getAppName(activity));
        metaData.put("Helpshift SDK Version", Helpshift.getSDKVersion());
        metaData.put("Device Model", DeviceInfo.getModel());
        metaData.put("OS Version", DeviceInfo.getOsVersion());

        String[] spaceArr = spaceInfo.split("/");
        metaData.put("Free Space", spaceArr[0]);
        metaData.put("Total Space", spaceArr[1]);

        int networkType = DeviceInfo.getNetworkType(activity);
        // 1 maps to WIFI, -1 maps to None, and any other value, for example 0, is reported as
        // Mobile.
        metaData.put("Network Type", networkType == 1 ? "WIFI" : (networkType == -1 ? "None" : "Mobile"));
        metaData.put("Carrier", DeviceInfo.getCarrier(activity));

        metaData.put("Battery Level", DeviceInfo.getBatteryLevel(activity));
        metaData.put("Battery Status", DeviceInfo.getBatteryStatus(activity));
    }
}
