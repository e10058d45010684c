/*
 * Checks that events carry the device block, including the advertising id answered by a bound
 * binder. It also checks that the device UUID stays the same when the SDK is started a second time
 * within the same test.
 */
package io.jalvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Parcel;

import io.jalvato.deviceinfo.DeviceInfo;
import io.jalvato.tracker.event.CustomEvent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    /** Stand-in for Google Play services' advertising-id service. */
    static class AdvertisingIdService extends Binder {
        /**
         * Checks the interface token on every transaction. Code 1 replies with the id string; any
         * other code replies 1 when the caller's int is 1 and 0 otherwise. Returning true marks
         * each code as handled.
         */
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
            reply.writeNoException();
            if (code == 1) {
                reply.writeString("ad-id-1");
            } else {
                reply.writeInt(data.readInt() == 1 ? 1 : 0);
            }
            return true;
        }
    }

    @Test
    public void everyEventCarriesTheDeviceWithAStableUuidAndTheAdId() throws Exception {
        SdkHost host = new SdkHost();
        Intent adService = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        // Registered before host.start, ahead of any binding made for this intent.
        shadowOf(host.app).setComponentNameAndServiceForBindServiceForIntent(adService,
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), new AdvertisingIdService());
        host.start();
        SdkHost.idleUntil(() -> DeviceInfo.getInstance().getGAID() != null);
        new CustomEvent("first").send();
        JSONObject device = host.await(9360).getJSONObject("device");
        assertEquals("ad-id-1", device.getString("gaid"));
        assertTrue(device.getBoolean("limitAdTracking"));
        assertEquals(TimeZone.getDefault().getID(), device.getString("timezone"));
        // The locale is only checked for a hyphen, as in a language-region tag.
        assertTrue(device.getString("locale").contains("-"));
        assertTrue(device.getJSONObject("screen").getInt("width") > 0);
        assertTrue(device.getJSONObject("network").has("wifi"));
        assertTrue(device.has("deviceModel"));

        SdkHost.settle(9360);
        host.start();
        SdkHost.idleUntil(() -> DeviceInfo.getInstance().getState() == DeviceInfo.State.FETCHED);
        new CustomEvent("after restart").send();
        // The second 9360 event, sent after the restart, must keep the UUID seen in the first one.
        assertEquals(device.getString("deviceUUID"), host.await(9360, 2).getJSONObject("device").getString("deviceUUID"));
    }
}
