package io.jalvato;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.os.Looper;

import io.jalvato.stub.ApiStubServer;
import io.jalvato.tracker.EventStore;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The app's and the Android system's part in the tests: the stub API server, the SDK's start as
 * Application.onCreate makes it, activities declared as a manifest would, and waits that run the
 * main looper until a condition holds.
 */
public class SdkHost {
    public static final String APP = "testapp";
    public static final String TOKEN = "secret-token";

    public static class MainActivity extends Activity {
    }

    public final ApiStubServer server;
    public final Application app = RuntimeEnvironment.getApplication();

    public SdkHost() throws Exception {
        server = new ApiStubServer().start(0);
        server.quiet = true;
        ApiHost.baseUrl = server.getBaseUrl();
    }

    public SdkHost declare(Class<? extends Activity>... activities) {
        for (Class<? extends Activity> activity : activities) {
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(app, activity));
        }
        return this;
    }

    public SdkHost start() {
        Jalvato.start(app, APP, TOKEN);
        return this;
    }

    public ActivityController<MainActivity> launch() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Back out of the last activity, and wait until the app-closed event has been taken.
     */
    public void close(ActivityController<?> activity) throws Exception {
        int closed = events(9260).size();
        activity.pause().stop().destroy();
        await(9260, closed + 1);
        settle(9260);
    }

    /**
     * The home button: the activity is paused and stopped, then the UI is hidden.
     */
    public void home(ActivityController<?> activity) {
        activity.pause().stop();
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
    }

    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public List<JSONObject> events(int code) throws Exception {
        List<JSONObject> bodies = new ArrayList<>();
        for (ApiStubServer.Request request : server.getRequests()) {
            if (request.path.endsWith("/" + code)) {
                bodies.add(new JSONObject(request.body));
            }
        }
        return bodies;
    }

    /**
     * Waits until the server holds `count` events of the code and returns the last.
     */
    public JSONObject await(final int code, final int count) throws Exception {
        idleUntil(() -> events(code).size() >= count);
        List<JSONObject> bodies = events(code);
        return bodies.get(bodies.size() - 1);
    }

    public JSONObject await(int code) throws Exception {
        return await(code, 1);
    }

    /**
     * Waits until the store has sent, and dropped, its events of the code.
     */
    public static void settle(final int code) throws Exception {
        idleUntil(() -> !EventStore.getInstance(null).hasEvent(code));
    }
}
