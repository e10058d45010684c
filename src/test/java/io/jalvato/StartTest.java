/*
 * Starts the SDK, waits for device info, launches a main activity, routes a link by calling
 * navigate directly, then checks the first request the server got: a POST of event 9161 under the
 * app's path, with the token header and device and session data in the body.
 */
package io.jalvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import io.jalvato.deeplink.DeepLinkPaths;
import io.jalvato.deeplink.DeepLinkRouter;
import io.jalvato.deviceinfo.DeviceInfo;
import io.jalvato.stub.ApiStubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @DeepLinkPaths(paths = "shop/{{id}}")
    public static class ShopActivity extends android.app.Activity {
    }

    @Test
    public void startFetchesDeviceScansRoutesAndSendsWithTheToken() throws Exception {
        SdkHost host = new SdkHost().declare(Jalvato.class, ShopActivity.class).start();
        // Launching waits until DeviceInfo reports FETCHED.
        SdkHost.idleUntil(() -> DeviceInfo.getInstance().getState() == DeviceInfo.State.FETCHED);
        android.app.Activity main = host.launch().get();
        // navigate returns true for a link that fits ShopActivity's pattern, with the main
        // activity as context.
        assertTrue(DeepLinkRouter.getRouter().navigate(new DeepLinkRouter("app://host/shop/7"), main));

        JSONObject install = host.await(9161);
        // The 9161 event must be the very first request; any earlier request would make get(0)
        // another event and fail the path check.
        ApiStubServer.Request request = host.server.getRequests().get(0);
        assertEquals("POST", request.method);
        assertEquals("/api/v3.1/apps/testapp/events/mobile-app/9161", request.path);
        // The header is the scheme JALVATO-SDK-TOKEN, a space, then SdkHost.TOKEN.
        assertEquals("JALVATO-SDK-TOKEN secret-token", request.authorization);
        assertEquals(Build.MODEL, install.getJSONObject("device").getString("deviceModel"));
        // isNull holds both when gaid is absent and when it is JSON null.
        assertTrue(install.getJSONObject("device").isNull("gaid"));
        assertFalse(install.getJSONObject("eventData").getString("sessionID").isEmpty());
    }
}
