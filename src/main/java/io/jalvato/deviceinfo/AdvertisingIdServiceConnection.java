/*
 * Turns Android's asynchronous service-binding callback into a blocking call. onServiceConnected
 * stores the binder in a FutureResult, and waitForServiceConnected waits up to ten seconds for it,
 * returning null on timeout.
 */
package io.jalvato.deviceinfo;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import io.jalvato.async.FutureResult;

import java.util.concurrent.TimeUnit;

class AdvertisingIdServiceConnection implements ServiceConnection {
    private static final long SERVICE_CONNECT_TIMEOUT = 10000L;
    private final FutureResult<IBinder> serviceFuture = new FutureResult<>();

    public AdvertisingIdServiceConnection() { }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.serviceFuture.complete(service);
    }

    /**
     * The future is not reset here, so a later wait still returns the first binder that was
     * delivered.
     */
    public final void onServiceDisconnected(ComponentName name) { }

    public final IBinder waitForServiceConnected() throws InterruptedException {
        return this.serviceFuture.get(SERVICE_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
    }
}
