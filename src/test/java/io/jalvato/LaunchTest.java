/*
 * Checks that a second launch within the timeout sends 9167 with the install session. It also
 * checks that isSessionExpired turns true just past the timeout, and that a launch after expiry
 * sends 9160 with a new session.
 */
package io.jalvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import io.jalvato.lifecycle.LifecycleManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void laterLaunchContinuesTheSessionUntilItExpires() throws Exception {
        SdkHost host = new SdkHost().start();
        host.close(host.launch());
        String installSession = host.await(9161).getJSONObject("eventData").getString("sessionID");
        host.await(8601);
        // A launch while a request is on its way records nothing.
        SdkHost.settle(8601);

        host.close(host.launch());
        JSONObject data = host.await(9167).getJSONObject("eventData");
        assertEquals(installSession, data.getString("sessionID"));
        // The timeout is sent as the string form of getSessionTimeOut().
        assertEquals(String.valueOf(JalvatoConfig.getSessionTimeOut()), data.getString("sessionTimeOut"));
        assertTrue(data.has("exActiveStatus"));
        assertTrue(data.has("page"));

        LifecycleManager manager = LifecycleManager.getInstance(null, null);
        long now = System.currentTimeMillis();
        // Five seconds either side of the timeout: 5 s short is not expired, 5 s past is.
        EventTracker.getInstance().setLastBackgroundTime(now - JalvatoConfig.getSessionTimeOut() + 5000);
        assertFalse(manager.isSessionExpired());
        EventTracker.getInstance().setLastBackgroundTime(now - JalvatoConfig.getSessionTimeOut() - 5000);
        assertTrue(manager.isSessionExpired());
        host.launch();
        String newSession = host.await(9160).getJSONObject("eventData").getString("sessionID");
        assertNotEquals(installSession, newSession);
        // 8601 came only after the first launch, not after the later ones.
        assertEquals(1, host.events(8601).size());
    }
}
