/*
 * Installs itself as the process-wide handler for uncaught exceptions and keeps the handler it
 * replaced. On each crash it writes the stack trace, with app and device details, to a log file on
 * a background thread, then kills the process after a one-second pause. When init runs, it also
 * looks for a log left by an earlier crash and, if storage permission is granted, uploads it. The
 * file is then deleted whether the upload succeeds or fails. init must receive a context before
 * any crash, because both saving and sending read appContext.
 */
package com.sylavik.games.sdk.support;

import android.content.Context;
import android.text.TextUtils;

import com.sylavik.games.sdk.api.SdkApi;
import com.sylavik.games.sdk.api.ApiCallback;
import com.sylavik.games.sdk.util.AppInfo;
import com.sylavik.games.sdk.util.CrashReporter;
import com.sylavik.games.sdk.util.DeviceInfo;
import com.sylavik.games.sdk.util.FileUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static CrashHandler sInstance;

    /**
     * Creates the single shared instance lazily; the method is synchronized so two concurrent
     * first calls cannot build two instances.
     */
    public static synchronized CrashHandler instance() {
        if (sInstance == null) {
            sInstance = new CrashHandler();
        }

        return sInstance;
    }

    public void init(Context context) {
        this.appContext = context;
        // The previous default handler is captured before being replaced, so crashes that
        // handleCrash declines can still be passed on to it.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        // Runs after the new handler is installed, so a crash during the upload is also recorded.
        sendPendingCrashLog();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Handle the exception
        if (!handleCrash(e)) {
            // handleCrash returns false only for a null throwable; the previous handler then takes
            // over and the process is not killed here. With no previous handler, control falls
            // through to the kill.
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(t, e);
                return;
            }
        }

        // Wait briefly before killing the process
        try {
            // saveCrashLog writes on its own thread, so this pause gives that thread up to a
            // second to finish before the process dies.
            Thread.sleep(1000);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public final boolean handleCrash(Throwable ex) {
        // Nothing to record without an exception
        if (ex == null) {
            return false;
        }

        // Returns true as soon as the write thread is started, without waiting for it.
        saveCrashLog(ex);

        return true;
    }

    public final void saveCrashLog(Throwable ex) {
        new Thread(() -> {
            ex.printStackTrace();

            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            ex.printStackTrace(printWriter);
            printWriter.flush();
            printWriter.close();
            String stackTrace = stringWriter.toString();

            // The same directory and file name are read by sendPendingCrashLog, so the two must be
            // kept in step.
            File logFile = new File(AppInfo.getLogDir(appContext), "ujoy_crash.log");
            StringBuilder info = new StringBuilder();
            info.append("time:").append(CrashReporter.formatTime(System.currentTimeMillis()))
                    .append(" ,packageName:").append(appContext.getPackageName())
                    .append(" ,sdkVer:").append("1.0.5")
                    .append("\n{")
                    .append("model:").append(DeviceInfo.getModel())
                    .append(",brand:").append(DeviceInfo.getBrand())
                    .append(",android_version:").append(DeviceInfo.getOsVersion())
                    .append("}\n");
            info.append(stackTrace);
            info.append("\n");
            FileUtils.writeString(logFile, info.toString());
        }).start();
    }

    public final void sendPendingCrashLog() {
        File logFile = new File(AppInfo.getLogDir(appContext), "ujoy_crash.log");
        // If the permission is missing, the file stays in place and is checked again on the next
        // init.
        if (logFile.exists() && DeviceInfo.hasStoragePermission(appContext)) {
            new Thread(() -> {
                String logContent = FileUtils.readString(logFile);
                // An empty log is neither uploaded nor deleted.
                if (!TextUtils.isEmpty(logContent)) {
                    SdkApi.uploadCrashReport(logContent, new SendCallback(logFile));
                }
            }).start();
        }
    }

    /**
     * Deletes the log after one upload attempt, whatever the outcome, so a given crash log is sent
     * at most once.
     */
    class SendCallback implements ApiCallback<String> {
        File logFile;

        SendCallback(File file) {
            this.logFile = file;
        }

        @Override
        public void onFailure(Throwable error, int code) {
            // if fail, remove log file
            logFile.delete();
        }

        @Override
        public void onSuccess(String message) {
            // if success, remove log file
            logFile.delete();
        }
    }

    public Thread.UncaughtExceptionHandler defaultHandler;

    public Context appContext;
}
