/*
 * Tests DeviceInfo rules on their own: the device type derived from screen size, the network flags
 * read from the active connection, and how WifiFuture hands over a result. Each case builds its
 * own DeviceInfo, and members the test needs are called or set through Robolectric's
 * ReflectionHelpers.
 */
package io.jalvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import io.jalvato.core.JsonBuilder;
import io.jalvato.deviceinfo.DeviceInfo;
import io.jalvato.deviceinfo.WifiFuture;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceRulesTest {

    /**
     * At 160 dpi on both axes and a width of 0, the diagonal in inches is heightPixels / 160, so
     * the height alone picks the type.
     */
    private static String deviceType(int heightPixels) {
        DisplayMetrics metrics = new DisplayMetrics();
        metrics.xdpi = 160;
        metrics.ydpi = 160;
        return ReflectionHelpers.callInstanceMethod(new DeviceInfo(), "getDeviceType",
                ClassParameter.from(DisplayMetrics.class, metrics), ClassParameter.from(int.class, 0), ClassParameter.from(int.class, heightPixels));
    }

    @Test
    public void deviceTypeByDiagonalInches() {
        // 320 px is exactly 2.0 in and still wearable, while 321 px is just over. 1120 px is 7.0
        // in and still mobile, while 1121 px is a tablet.
        assertEquals("wearable", deviceType(320));
        assertEquals("mobile", deviceType(321));
        assertEquals("mobile", deviceType(1120));
        assertEquals("tablet", deviceType(1121));
    }

    private static String network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type leaves the active network null.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        DeviceInfo info = new DeviceInfo();
        // The context field is set to the application before getNetworkInfo is called on this
        // DeviceInfo.
        ReflectionHelpers.setField(info, "context", RuntimeEnvironment.getApplication());
        JSONObject flags = info.getNetworkInfo().toJson();
        // optBoolean reads a missing flag as false, so an absent key and a false one give the same
        // text.
        return flags.optBoolean("wifi") + " " + flags.optBoolean("bluetooth") + " " + flags.optBoolean("cellular");
    }

    @Test
    public void networkFlagsFollowTheActiveNetworkType() {
        assertEquals("true false false", network(ConnectivityManager.TYPE_WIFI));
        assertEquals("false true false", network(ConnectivityManager.TYPE_BLUETOOTH));
        assertEquals("false false true", network(ConnectivityManager.TYPE_MOBILE));
        assertEquals("false false false", network(-1));
    }

    @Test
    public void wifiFutureWaitsOnlyForWhatWasCounted() {
        WifiFuture future = new WifiFuture();
        // After clear with nothing counted, await gives null without a result to wait for. Once a
        // count is added, a 20 ms wait runs out with null, complete makes await hand back the same
        // list, and clear drops it again.
        future.clear();
        assertNull(future.await(10000));
        future.addCount();
        assertNull(future.await(20));
        List<JsonBuilder> list = Collections.singletonList(new JsonBuilder().put("ssid", "x"));
        future.complete(list);
        assertEquals(list, future.await(10000));
        future.clear();
        assertNull(future.await(10000));
    }
}
