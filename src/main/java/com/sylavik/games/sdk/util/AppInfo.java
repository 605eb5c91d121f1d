/*
 * Reads facts about the host app from its Context: the package name, version name and launcher
 * label, and the folder where the SDK keeps its logs.
 */
package com.sylavik.games.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * Facts about the host app.
 */
public class AppInfo {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The SDK's log folder under the app's files dir, created when missing.
     */
    public static File getLogDir(Context context) {
        File dir = new File(context.getFilesDir(), "ujoy_logs");
        // The File is returned whether or not mkdirs succeeded, so a caller can use canWrite to
        // tell whether the folder is usable.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The host's version name, or "" when the package cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A package's versionName can be null, so it is turned into "", the same value a
            // package that cannot be read returns.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The host's label as shown in the launcher.
     */
    public static String getAppName(Context context) {
        // loadLabel goes through the PackageManager, so the label follows the app's resources and
        // the current locale.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
