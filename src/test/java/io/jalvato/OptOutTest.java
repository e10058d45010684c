/*
 * Checks that nothing reaches the stub server while an activity marked @TrackingOptOut is shown or
 * while JalvatoConfig.optedOut is set, and that an event sent after the flag is cleared does
 * arrive.
 */
package io.jalvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentCallbacks2;

import io.jalvato.stub.ApiStubServer;
import io.jalvato.lifecycle.TrackingOptOut;
import io.jalvato.tracker.event.CustomEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OptOutTest {

    @TrackingOptOut
    public static class PrivateActivity extends Activity {
    }

    @Test
    public void optedOutActivityAndAppSendNothing() throws Exception {
        SdkHost host = new SdkHost().start();
        ActivityController<PrivateActivity> hidden = Robolectric.buildActivity(PrivateActivity.class).setup();
        assertTrue(EventTracker.getInstance().isFirstLaunch());
        hidden.pause();
        // The first UI-hidden signal after pausing the opted-out activity must leave the last
        // active time at zero, and only a second one sets it above zero.
        host.app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertEquals(0, EventTracker.getInstance().getLastActiveTime());
        host.app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertTrue(EventTracker.getInstance().getLastActiveTime() > 0);

        JalvatoConfig.optedOut = true;
        host.launch();
        // Waits until the launch of the main activity has been counted, so "during" is sent while
        // the flag is still on.
        SdkHost.idleUntil(() -> !EventTracker.getInstance().isFirstLaunch());
        new CustomEvent("during").send();
        JalvatoConfig.optedOut = false;
        new CustomEvent("after").send();
        host.await(9360);
        List<ApiStubServer.Request> requests = host.server.getRequests();
        // The server's whole request list counts every event code, so one request means no launch,
        // session or "during" event got through, only "after".
        assertEquals(1, requests.size());
        assertTrue(requests.get(0).body.contains("\"after\""));
    }
}
