package com.sylavik.games.sdk.net;

import android.os.Process;

/**
 * Wraps a request so it runs at background thread priority.
 */
public class HttpTask implements Runnable {
    public final Runnable runnable;

    public HttpTask(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        runnable.run();
    }
}
