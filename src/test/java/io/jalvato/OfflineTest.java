/*
 * Checks that events queued while the server is down are still pending after a rebuilt EventStore
 * and go out exactly once when the server returns. A second test checks that an HttpRequest
 * answered with a bodiless 500 reports that status.
 */
package io.jalvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import io.jalvato.core.http.HttpRequest;
import io.jalvato.core.http.HttpResponse;
import io.jalvato.tracker.EventStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    @Test
    public void eventsWaitOnDiskWhileTheServerIsDownAndGoOutOnce() throws Exception {
        SdkHost host = new SdkHost();
        host.server.stop();
        host.start();
        ActivityController<SdkHost.MainActivity> activity = host.launch();
        // With the server stopped, the 9161 event stays pending and no 9269 event is stored yet.
        SdkHost.idleUntil(() -> EventStore.getInstance(null).hasPendingEvent(9161));
        assertFalse(EventStore.getInstance(null).hasEvent(9269));

        // Clearing the singleton makes the next getInstance build a new store, which must still
        // report the pending 9161.
        ReflectionHelpers.setStaticField(EventStore.class, "instance", null);
        host.start();
        assertTrue(EventStore.getInstance(null).hasPendingEvent(9161));

        // Restarted on its earlier port, so requests reach it at the same address as before.
        host.server.start(host.server.getPort());
        host.home(activity);
        host.await(9269);
        host.await(9161);
        SdkHost.settle(9161);
        SdkHost.settle(9269);
        assertEquals(1, host.events(9161).size());
        assertEquals(1, host.events(9269).size());
    }

    @Test
    public void aServerErrorWithoutABodyIsAnsweredWithItsStatus() throws Exception {
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            // A length of -1 sends the 500 with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        AtomicReference<HttpResponse> answer = new AtomicReference<>();
        new HttpRequest("POST", "http://127.0.0.1:" + failing.getAddress().getPort() + "/x").send((request, response) -> answer.set(response));
        SdkHost.idleUntil(() -> answer.get() != null);
        failing.stop(0);
        assertEquals(500, answer.get().statusCode);
    }
}
