package com.sylavik.games.sdk.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Small fixed pool for the SDK's HTTP requests.
 */
public class HttpExecutor {
    public static final int POOL_SIZE = 4;
    /**
     * Threads are daemons so the pool never keeps the process alive.
     */
    public static final ExecutorService executor = Executors.newFixedThreadPool(POOL_SIZE, r -> {
        Thread thread = new Thread(r, "ujoy-http");
        thread.setDaemon(true);
        return thread;
    });

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
