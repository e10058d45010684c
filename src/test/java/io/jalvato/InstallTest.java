/*
 * Follows a first launch from start to callback. The 9161 event carries the install timestamp, and
 * the registered ContextCallback gets the application and an event whose body holds the install
 * data and the device. A later launch sends 9167 without a second 9161.
 */
package io.jalvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import io.jalvato.callback.CallbackDispatcher;
import io.jalvato.callback.ContextCallback;
import io.jalvato.tracker.Event;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class InstallTest {

    @Test
    public void firstLaunchIsAnInstallAndALaterLaunchIsNot() throws Exception {
        final AtomicReference<Context> launched = new AtomicReference<>();
        final AtomicReference<Event> installInfo = new AtomicReference<>();
        // Registered before the SDK starts; handle records the context and handleWithEvent records
        // the event, so the test can wait on either.
        CallbackDispatcher.addCallback(new ContextCallback() {
            @Override
            public void handle(Context context) {
                launched.set(context);
            }

            @Override
            public void handleWithEvent(Context context, Event event) {
                installInfo.set(event);
            }
        });
        SdkHost host = new SdkHost().start();
        assertTrue(EventTracker.getInstance().isFirstLaunch());

        ActivityController<SdkHost.MainActivity> first = host.launch();
        JSONObject install = host.await(9161);
        assertTrue(install.getJSONObject("eventData").has("systemInstallTimestamp"));
        // googleReferrer is the four-letter string "null" here, not a JSON null.
        assertEquals("null", install.getJSONObject("eventData").getString("googleReferrer"));
        host.await(8601);
        SdkHost.idleUntil(() -> installInfo.get() != null);
        assertTrue(installInfo.get().body.getJSONObject("install").has("systemInstallTimestamp"));
        assertTrue(installInfo.get().body.has("device"));
        assertEquals(host.app, launched.get());
        assertFalse(EventTracker.getInstance().isFirstLaunch());

        host.close(first);
        host.launch();
        host.await(9167);
        // Only the first launch produced a 9161 event.
        assertEquals(1, host.events(9161).size());
    }
}
