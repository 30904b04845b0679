/*
 * Hands out one process-wide cached thread pool, which creates threads as tasks arrive and reuses
 * idle ones, so background work shares threads instead of each caller making its own.
 */
package com.seltatra.commons.async;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** The app's shared executor for background work. */
public class ExecutorProvider {

    private static final ExecutorProvider INSTANCE = new ExecutorProvider();

    private final Executor executor = Executors.newCachedThreadPool();

    public static ExecutorProvider getInstance() {
        return INSTANCE;
    }

    public Executor getExecutor() {
        return executor;
    }
}
