package io.jalvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.jalvato.tracker.EventStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    @Test
    public void eventsWaitOnDiskWhileTheServerIsDownAndGoOutOnce() throws Exception {
        SdkHost host = new SdkHost();
        host.server.stop();
        host.start();
        ActivityController<SdkHost.MainActivity> activity = host.launch();
        SdkHost.idleUntil(() -> EventStore.getInstance(null).hasPendingEvent(9161));
        assertFalse(EventStore.getInstance(null).hasEvent(9269));

        ReflectionHelpers.setStaticField(EventStore.class, "instance", null);
        host.start();
        assertTrue(EventStore.getInstance(null).hasPendingEvent(9161));

        host.server.start(host.server.getPort());
        host.home(activity);
        host.await(9269);
        host.await(9161);
        SdkHost.settle(9161);
        SdkHost.settle(9269);
        assertEquals(1, host.events(9161).size());
        assertEquals(1, host.events(9269).size());
    }
}
