/*
 * Hands a value from one thread to waiting threads through a latch with a count of one. The first
 * complete or cancel call opens the latch, and get or await block until then.
 */
package io.jalvato.async;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * A one-shot result. The latch opens on the first complete or cancel call. A later call does not
 * block, but the data-taking overload still overwrites data.
 */
public class FutureResult<T> implements Future<T> {
    protected boolean cancelled;
    protected boolean done;
    protected CountDownLatch lock;
    protected T data;

    public FutureResult () {
        lock = new CountDownLatch(1);
    }

    public void complete(T data) {
        this.data = data;
        this.done = true;
        lock.countDown();
    }

    public void complete() {
        this.done = true;
        lock.countDown();
    }

    @Override
    public boolean cancel(boolean b) {
        // Sets no data, so a get that returns because of cancel yields null unless complete(T)
        // stored data. It reports success even when the result was already completed.
        this.cancelled = true;
        lock.countDown();
        return true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public boolean isDone() {
        return done;
    }

    @Override
    public T get() throws InterruptedException {
        lock.await();
        return data;
    }

    @Override
    public T get(long l, TimeUnit timeUnit) throws InterruptedException {
        // The boolean from await is ignored, so on timeout this returns whatever data holds at
        // that moment, which is null if complete(T) has not run.
        lock.await(l, timeUnit);
        return data;
    }

    /**
     * Returns null when the wait is interrupted, and also on timeout when no data has been set.
     */
    public T await(long timeout) {
        try {
            return get(timeout, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            return null;
        }
    }
}
