/*
 * Checks how a user's CustomEvent and an SDK HeartbeatEvent are sent when both are queued before
 * device info is ready. It also checks how the custom event's fields land in the goal and that
 * trackBatch posts to the batch path.
 */
package io.jalvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import io.jalvato.deviceinfo.DeviceInfo;
import io.jalvato.tracker.event.CustomEvent;
import io.jalvato.tracker.event.HeartbeatEvent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomEventTest {

    @Test
    public void customEventGoesOutAsTheUsersGoalAndBatchToTheBatchPath() throws Exception {
        SdkHost host = new SdkHost().start();
        // Both wait for device info; each keeps who triggered it.
        new CustomEvent("category", "action").setLabel("l").setValue(3)
                .addCustomAttribute("k", "v").addCustomAttribute("empty", "").send();
        JalvatoConfig.getInstance().trackEvent(new HeartbeatEvent());
        // Both calls returned while device info was still NONE.
        assertEquals(DeviceInfo.State.NONE, DeviceInfo.getInstance().getState());
        JSONObject event = host.await(9360);
        assertEquals("user", event.getString("triggeredBy"));
        assertEquals("sdk", host.await(9165).getString("triggeredBy"));
        JSONObject goal = event.getJSONObject("eventData").getJSONObject("goal");
        assertEquals("category", goal.getString("category"));
        assertEquals("action", goal.getString("action"));
        assertEquals("l", goal.getString("label"));
        assertEquals(3, goal.getInt("value"));
        // The attribute with an empty value is dropped, leaving only k.
        assertEquals("{\"k\":\"v\"}", goal.getJSONObject("customAttributes").toString());
        // The app id testapp and the event code 9360 both appear in the single-event path.
        assertEquals("/api/v2/apps/testapp/events/mobile-app/9360", host.server.getRequests().get(0).path);

        JalvatoConfig.tracker.trackBatch(new CustomEvent("batched"));
        // Requests 0 and 1 came from the two events above, so the batch is the third request.
        SdkHost.idleUntil(() -> host.server.getRequests().size() == 3);
        assertEquals("/api/v2/apps/testapp/events/batch/mobile-app/9360", host.server.getRequests().get(2).path);
        assertFalse(new JSONObject(host.server.getRequests().get(2).body).has("triggeredBy"));
    }
}
