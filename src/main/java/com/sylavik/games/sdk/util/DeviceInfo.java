/*
 * Collects device facts from Android system services and build constants: installed packages,
 * network state, status bar height, model and OS, storage, CPU, carrier and battery. Each getter
 * reads fresh values on every call and keeps no state. Most getters fall back to a neutral value
 * such as "", 0, -1 or false when a service or value is unavailable, instead of throwing.
 */
package com.sylavik.games.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

/**
 * Device facts for support metadata, crash logs and checks before a request.
 */
public class DeviceInfo {

    public static boolean isAppInstalled(Context context, String packageName) {
        // For an unknown package, getPackageInfo throws NameNotFoundException, and that exception
        // is the only not-installed signal here. On newer Android versions, package visibility
        // rules can also hide apps that are installed.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and the null service check
        // covers a context that cannot supply a ConnectivityManager.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * Height in pixels of the system status bar, or 0 when the platform has no such dimension.
     */
    public static int getStatusBarHeight(Context context) {
        // The framework dimension is looked up by name at runtime. getIdentifier returns 0 when it
        // is missing, so only a positive id is read.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The crash log lives in the app's own files dir, which needs no permission; this only checks
     * that the folder is writable.
     */
    public static boolean hasStoragePermission(Context context) {
        return AppInfo.getLogDir(context).canWrite();
    }

    /**
     * Free and total space of the app's data storage as "free/total", e.g. "1.20 GB/32.00 GB".
     */
    public static String getStorageInfo(Context context) {
        StatFs statFs = new StatFs(context.getFilesDir().getPath());
        // formatFileSize gives a readable size in the context's locale. Available bytes count only
        // the space the app may use, which can be less than the free space.
        return Formatter.formatFileSize(context, statFs.getAvailableBytes())
                + "/" + Formatter.formatFileSize(context, statFs.getTotalBytes());
    }

    /**
     * The primary CPU ABI and the number of cores, e.g. "arm64-v8a x8".
     */
    public static String getCpu(Context context) {
        // SUPPORTED_ABIS is ordered by preference, so index 0 is the primary ABI; the count is the
        // number of processors available to the runtime.
        String abi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
        return abi + " x" + Runtime.getRuntime().availableProcessors();
    }

    /**
     * The ConnectivityManager type of the connected network (1 is wifi), or -1 with no connection.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Example: a connected mobile network gives ConnectivityManager.TYPE_MOBILE, which is 0.
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    public static String getCarrier(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The operator name can be "" when there is no SIM or no network.
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    /**
     * Battery level in percent, e.g. "80%", read from the sticky battery broadcast; "" when it
     * is not available.
     */
    public static String getBatteryLevel(Context context) {
        // Registering a null receiver registers nothing and only returns the last sticky battery
        // intent, so nothing needs to be unregistered.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) return "";
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level < 0 || scale <= 0) return "";
        // Integer math: level 45 of scale 50 gives "90%", and level 2 of scale 3 gives "66%"
        // because the result is truncated.
        return (level * 100 / scale) + "%";
    }

    /**
     * "Charging" while plugged in and charging or full, otherwise "Not charging".
     */
    public static String getBatteryStatus(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // A missing intent maps to -1, which matches neither status, so the result is "Not
        // charging".
        int status = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;
        return charging ? "Charging" : "Not charging";
    }
}
