/*
 * Keeps the device UUID, which the constructor reads from the persisted state or creates and
 * writes there. The advertising id is fetched on a background thread by binding to the Play
 * services service and asking it through AdvertisingIdServiceProxy. adIdInfo stays null until a
 * fetch succeeds.
 */
package io.jalvato.deviceinfo;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import io.jalvato.EventTracker;
import io.jalvato.async.BackgroundExecutor;
import io.jalvato.core.log.Logger;

import java.util.UUID;

/**
 * The device's UUID, made once and kept in the persisted state, and the advertising id that
 * Google Play services' service gives, when it is there.
 */
class UuidProvider {
    private static final String AD_ID_SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String AD_ID_SERVICE_PACKAGE = "com.google.android.gms";

    static class AdIdInfo {
        final String id;
        final boolean isLAT;

        AdIdInfo(String id, boolean isLAT) {
            this.id = id;
            this.isLAT = isLAT;
        }
    }

    String uuid;
    /**
     * Volatile because the background task writes it while other threads read it.
     */
    volatile AdIdInfo adIdInfo;

    UuidProvider(Context context) {
        uuid = EventTracker.getInstance().getString("deviceUUID", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            EventTracker.getInstance().setValue("deviceUUID", uuid);
            // Committed at once, so the same UUID is found after a restart.
            EventTracker.getInstance().save();
        }
    }

    /**
     * Binding waits up to 10 s for the service, so it runs off the main thread.
     */
    void update(final Context context) {
        BackgroundExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                AdvertisingIdServiceConnection connection = new AdvertisingIdServiceConnection();
                Intent intent = new Intent(AD_ID_SERVICE_ACTION).setPackage(AD_ID_SERVICE_PACKAGE);
                try {
                    // When binding fails nothing is awaited, and a null binder after the wait
                    // leaves the previous value in place.
                    if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                        IBinder binder = connection.waitForServiceConnected();
                        if (binder != null) {
                            AdvertisingIdServiceProxy proxy = new AdvertisingIdServiceProxy(binder);
                            adIdInfo = new AdIdInfo(proxy.getId(), proxy.isLATEnabled(true));
                        }
                    }
                    // Unbinds even after a failed bind or an empty wait; any exception from this
                    // or from the proxy calls is caught below.
                    context.unbindService(connection);
                } catch (Exception e) {
                    Logger.debug("Advertising id is not available : " + e);
                }
            }
        });
    }
}
