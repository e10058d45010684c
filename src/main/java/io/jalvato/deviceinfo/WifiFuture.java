package io.jalvato.deviceinfo;

import io.jalvato.async.FutureResult;
import io.jalvato.core.JsonBuilder;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The access points of one scan. clear() leaves nothing to wait for; addCount() adds one result
 * to wait for, which WifiListProvider completes.
 */
public class WifiFuture extends FutureResult<List<JsonBuilder>> {

    public synchronized void clear() {
        data = null;
        done = false;
        lock = new CountDownLatch(0);
    }

    public synchronized void addCount() {
        lock = new CountDownLatch((int) lock.getCount() + 1);
    }
}
