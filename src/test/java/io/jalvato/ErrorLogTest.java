/*
 * Checks three things about Logger.error: it posts entries to the logs path with device and app
 * data, an entry that was sent is not posted again, and a failing log POST is tried once.
 * drainNetwork is called at the end of each phase, before the next error is logged.
 */
package io.jalvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.jalvato.async.BackgroundExecutor;
import io.jalvato.core.log.Logger;
import io.jalvato.deviceinfo.DeviceInfo;
import io.jalvato.stub.ApiStubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ErrorLogTest {

    /**
     * Posts a countdown to the network executor and idles until it has run.
     */
    private static void drainNetwork() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        BackgroundExecutor.runOnNetwork(done::countDown);
        SdkHost.idleUntil(() -> done.getCount() == 0);
    }

    @Test
    public void errorsArePostedAndAFailingLogPostIsNotRepeated() throws Exception {
        SdkHost host = new SdkHost().start();
        SdkHost.idleUntil(() -> DeviceInfo.getInstance().getState() == DeviceInfo.State.FETCHED);
        Logger.error("boom", new IllegalStateException("broken"));
        SdkHost.idleUntil(() -> host.server.getRequests().size() == 1);
        ApiStubServer.Request request = host.server.getRequests().get(0);
        assertEquals("/api/v2/apps/testapp/logs/mobile-app", request.path);
        JSONObject body = new JSONObject(request.body);
        JSONObject log = body.getJSONArray("logs").getJSONObject(0);
        assertEquals("boom", log.getString("message"));
        assertTrue(log.getString("stacktrace").contains("broken"));
        // The UUID must match the one DeviceInfo holds, which is why the test waits for FETCHED
        // before logging.
        assertEquals(DeviceInfo.getInstance().getUUID(), body.getJSONObject("device").getString("deviceUUID"));
        assertTrue(body.has("app") && body.has("logTimestamp"));
        drainNetwork();

        // A sent entry goes out once: the next batch holds only what came after it.
        Logger.error("again");
        SdkHost.idleUntil(() -> host.server.getRequests().size() == 2);
        JSONObject logs = new JSONObject(host.server.getRequests().get(1).body);
        assertEquals(1, logs.getJSONArray("logs").length());
        assertEquals("again", logs.getJSONArray("logs").getJSONObject(0).getString("message"));
        drainNetwork();

        // A server that drops every connection makes each log POST fail.
        final AtomicInteger posts = new AtomicInteger();
        // Port 0 asks the OS for any free port. The thread counts each accepted connection and
        // closes it at once, and it ends when closing the socket makes accept throw.
        final ServerSocket dropping = new ServerSocket(0);
        new Thread(() -> {
            try {
                while (true) {
                    Socket socket = dropping.accept();
                    posts.incrementAndGet();
                    socket.close();
                }
            } catch (Exception closed) {
            }
        }).start();
        ApiHost.baseUrl = "http://127.0.0.1:" + dropping.getLocalPort();
        Logger.error("second");
        SdkHost.idleUntil(() -> posts.get() >= 1);
        drainNetwork();
        drainNetwork();
        // Two drains after the first connection and still one connection, so the failed POST was
        // not sent again.
        assertEquals(1, posts.get());
        dropping.close();
    }
}
