/*
 * Two ways to run work: a shared cached pool for background tasks and the main looper for UI work.
 */
package com.sylavik.games.sdk.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on a shared background pool, or posts it to the main thread.
 */
public class BackgroundExecutor {
    /**
     * Threads are daemons so an idle pool never keeps the process alive.
     */
    public static final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "ujoy-background");
        thread.setDaemon(true);
        return thread;
    });

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * Always posts, even when called on the main thread, so the runnable runs after the
     * caller's current work.
     */
    public static void runOnMainThread(Runnable runnable) {
        // A new Handler is made for every call, but all of them post to the same main looper, so
        // runnables run in the order they were posted.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
