/*
 * Runs tasks off the calling thread on three static pools, each created on first use: a
 * five-thread pool for general work, a ten-thread scheduled pool for delayed work, and a
 * single-thread pool for network work. Each entry point is synchronized on the class, so the null
 * check and the pool creation happen once even when first calls race. General and network tasks
 * are wrapped so that any Throwable is logged and does not reach the worker thread.
 */
package io.jalvato.async;

import android.annotation.SuppressLint;

import io.jalvato.core.log.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class BackgroundExecutor {
    static volatile ExecutorService backgroundPool;
    static volatile ScheduledExecutorService scheduledPool;
    static volatile ExecutorService networkPool;

    public static synchronized void runInBackground(final Runnable task) {
        if (backgroundPool == null) {
            backgroundPool = Executors.newFixedThreadPool(5);
        }
        backgroundPool.execute(
            new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } catch (Throwable e) {
                        Logger.error("Error occurred while running background task", e);
                    }
                }
            }
        );
    }

    public static synchronized void runDelayed(long delay, Runnable runnable) {
        if (scheduledPool == null) {
            scheduledPool = Executors.newScheduledThreadPool(10);
        }
        // The delay is in milliseconds. The returned ScheduledFuture is not kept, so a task cannot
        // be cancelled through this method, and the runnable is passed on without a logging
        // wrapper.
        scheduledPool.schedule(runnable, delay, TimeUnit.MILLISECONDS);
    }

    public static synchronized void runOnNetwork(final Runnable task) {
        if (networkPool == null) {
            // One thread means network tasks run one at a time, in the order they were submitted.
            networkPool = Executors.newSingleThreadExecutor();
        }
        networkPool.execute(
            new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } catch (Throwable e) {
                        Logger.error("Error occurred while running network task", e);
                    }
                }
            }
        );
    }
}
