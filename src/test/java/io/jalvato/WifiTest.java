/*
 * Gives the app the Wi-Fi state permission and one scanned access point, then checks that event
 * 9360 lists it only while JalvatoConfig.wifiTrackingEnabled is on.
 */
package io.jalvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import io.jalvato.deviceinfo.DeviceInfo;
import io.jalvato.tracker.event.CustomEvent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WifiTest {

    /**
     * Returns the eventData of the count-th 9360 event, after device info has been fetched.
     */
    private JSONObject send(SdkHost host, int count) throws Exception {
        SdkHost.idleUntil(() -> DeviceInfo.getInstance().getState() == DeviceInfo.State.FETCHED);
        new CustomEvent("wifi").send();
        return host.await(9360, count).getJSONObject("eventData");
    }

    @Test
    public void eventsCarryScannedAccessPointsOnlyWhenSwitchedOn() throws Exception {
        // This constructor only starts the stub server, so the permission, scan results and flag
        // below are all in place before start.
        SdkHost host = new SdkHost();
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
        ScanResult accessPoint = new ScanResult();
        accessPoint.SSID = "office";
        accessPoint.BSSID = "00:11:22:33:44:55";
        accessPoint.level = -40;
        shadowOf((WifiManager) host.app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(accessPoint));
        JalvatoConfig.wifiTrackingEnabled = true;
        host.start();
        // The key includes the trailing colon and must be matched exactly as it stands.
        JSONObject signal = send(host, 1).getJSONArray("wifiSignals:").getJSONObject(0);
        assertEquals("office", signal.getString("ssid"));
        // rssi carries the scan result's level; the BSSID is set but not checked.
        assertEquals(-40, signal.getInt("rssi"));

        JalvatoConfig.wifiTrackingEnabled = false;
        // The flag is turned off, the earlier events are drained, then the SDK is restarted before
        // the second event.
        SdkHost.settle(9360);
        host.start();
        assertFalse(send(host, 2).has("wifiSignals:"));
    }
}
