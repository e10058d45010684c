/*
 * Drives one activity through home and return twice and checks the session id carried by the
 * events sent on return. Within the timeout the 9165 event repeats the first session. Once the
 * last background time is moved past the timeout, the 9166 event carries a new session.
 */
package io.jalvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    @Test
    public void homeSendsBackgroundAndReturnSendsHeartbeatOrResume() throws Exception {
        SdkHost host = new SdkHost().start();
        ActivityController<SdkHost.MainActivity> activity = host.launch();
        String session = host.await(9161).getJSONObject("eventData").getString("sessionID");

        host.home(activity);
        host.await(9269);
        activity.restart().start().resume();
        assertEquals(session, host.await(9165).getJSONObject("eventData").getString("sessionID"));

        host.home(activity);
        host.await(9269, 2);
        // One second beyond the session timeout, so the next return counts as expired and no
        // second 9165 event is sent.
        EventTracker.getInstance().setLastBackgroundTime(System.currentTimeMillis() - JalvatoConfig.getSessionTimeOut() - 1000);
        activity.restart().start().resume();
        assertNotEquals(session, host.await(9166).getJSONObject("eventData").getString("sessionID"));
        assertEquals(1, host.events(9165).size());
    }
}
