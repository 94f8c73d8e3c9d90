/*
 * Holds one cached thread pool for the process, created when getInstance first loads the holder
 * class; execute hands each runnable to that pool.
 */
package com.tencent.klevin.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SDK 的后台线程池。
 */
public class TaskExecutor {
    /**
     * A cached pool reuses idle threads and creates new ones without a bound, so submitted tasks
     * do not wait behind one another.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private TaskExecutor() { }

    public static TaskExecutor getInstance() {
        return InstanceHolder.instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    private static class InstanceHolder {
        private static final TaskExecutor instance = new TaskExecutor();
    }
}
