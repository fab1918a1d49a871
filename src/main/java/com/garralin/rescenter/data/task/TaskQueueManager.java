/*
 * Holds one shared pool of ten worker threads, created once when the class loads and handed out by
 * the static getter.
 */
package com.garralin.rescenter.data.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskQueueManager {
    private static final int MAX_NUM = 10;
    private static final ExecutorService fixedThreadPool;

    public TaskQueueManager() {
    }

    public static ExecutorService getFixedThreadPool() {
        return fixedThreadPool;
    }

    static {
        fixedThreadPool = Executors.newFixedThreadPool(MAX_NUM);
    }
}
