/*
 * Client side of a Binder interface. Each call writes the interface token, sends a numbered
 * transaction to the remote binder and reads the reply, then recycles both parcels in finally
 * whether or not the call succeeded.
 */
package io.jalvato.deviceinfo;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import io.jalvato.core.log.Logger;

class AdvertisingIdServiceProxy implements IInterface {
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private IBinder remote;

    AdvertisingIdServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    public IBinder asBinder() {
        return this.remote;
    }

    /**
     * Sends transaction 1 and reads a string reply. Any exception, including a remote error
     * rethrown by readException, is logged and gives null.
     */
    public final String getId() {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        String id = null;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(1, data, reply, 0);
            // Rethrows an error reported by the service, so the read below runs only on success.
            reply.readException();
            id = reply.readString();
        } catch (Exception e){
            Logger.warn("Err on getId ", e);
        } finally {
            reply.recycle();
            data.recycle();
        }

        return id;
    }

    /**
     * Sends the flag as int 1 or 0 and returns true only when the reply int is exactly 1. Unlike
     * getId, failures propagate to the caller.
     */
    public final boolean isLATEnabled(boolean isLATEnabled) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(isLATEnabled ? 1 : 0);
            remote.transact(2, data, reply, 0);
            reply.readException();
            return reply.readInt() == 1;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
