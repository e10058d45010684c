/*
 * Gives one shared reader of the last Wi-Fi scan. isWifiScanable checks for the manager, the Wi-Fi
 * state permission and that Wi-Fi is on. getWifiList turns each scan result into a JSON entry and
 * completes the tracker's wifiFuture with the list.
 */
package io.jalvato.deviceinfo;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import io.jalvato.core.JsonBuilder;
import io.jalvato.core.log.Logger;
import io.jalvato.tracker.EventTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the access points of the last Wi-Fi scan.
 */
public class WifiListProvider {
    private static WifiListProvider instance;

    private final Context context;

    public static WifiListProvider getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton holds no activity; later calls
            // ignore their context.
            instance = new WifiListProvider(context.getApplicationContext());
        }
        return instance;
    }

    private WifiListProvider(Context context) {
        this.context = context;
    }

    private WifiManager getWifiManager() {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public boolean isWifiScanable() {
        // The null check comes first, so the later checks never call a missing manager.
        return getWifiManager() != null
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED
                && getWifiManager().isWifiEnabled();
    }

    /**
     * Completes the tracker's wifiFuture with the list, empty when the results can't be read.
     */
    public List<JsonBuilder> getWifiList() {
        List<JsonBuilder> list = new ArrayList<>();
        try {
            for (ScanResult result : getWifiManager().getScanResults()) {
                list.add(new JsonBuilder()
                        .put("bssid", result.BSSID)
                        .put("ssid", result.SSID)
                        .put("rssi", result.level)
                        .put("frequency", result.frequency));
            }
        } catch (Exception e) {
            Logger.debug("Failed to read Wi-Fi scan results : " + e);
        } finally {
            // Completed in finally, so waiters are released even after an exception; a failure
            // partway through completes with the entries read so far.
            EventTracker.wifiFuture.complete(list);
        }
        return list;
    }
}
