package io.jalvato;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloseTest {

    @Test
    public void closingSendsOffUnlessSkippedOnce() throws Exception {
        SdkHost host = new SdkHost().start();
        host.close(host.launch());
        assertEquals(1, host.events(9260).size());

        JalvatoConfig.getInstance().skipOffEvent = true;
        host.launch().pause().stop().destroy();
        SdkHost.idleUntil(() -> !JalvatoConfig.getInstance().skipOffEvent);
        // A launch while a request is on its way records nothing, so the launch's event is let go first.
        host.await(9167);
        SdkHost.settle(9167);
        host.close(host.launch());
        assertEquals(2, host.events(9260).size());
        assertEquals(2, host.events(9167).size());
    }
}
