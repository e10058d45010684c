/*
 * Runs the SDK and its Cordova plugin inside one Robolectric test. The application class registers
 * the activities, starts the stub API server and points ApiHost at it before starting the SDK, so
 * the SDK's requests reach that server. The test then drives HomeActivity, the Jalvato link
 * activity and ProductActivity through their lifecycles. After each step, awaitEvent waits for the
 * requests that step should cause. Last, it builds a Cordova PluginManager on proxy hosts and
 * calls the plugin through it.
 */
package io.jalvato.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatDrawableManager;

import com.amplitude.api.Amplitude;

import io.jalvato.ApiHost;
import io.jalvato.Jalvato;
import io.jalvato.deeplink.DeepLinkPaths;
import io.jalvato.ecommerce.AddedToCartEvent;
import io.jalvato.ecommerce.CommerceProduct;
import io.jalvato.stub.ApiStubServer;
import io.jalvato.tracker.EventStore;
import io.jalvato.tracker.event.CustomEvent;
import io.jalvato.user.SignInRequest;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;

/**
 * An example app using the SDK and the Cordova plugin. Robolectric plays Android: the app lives
 * through a first launch, its events, home and back, a deep link, closing and a later launch, then
 * Cordova calls the plugin. The stub API server prints each request it receives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.ExampleApplication.class)
public class ExampleApp {
    static ApiStubServer server;

    public static class ExampleApplication extends Application {
        @Override
        public void onCreate() {
            super.onCreate();
            // Robolectric reads no manifest here: declare the activities as the app's manifest would.
            for (Class<?> activity : Arrays.asList(Jalvato.class, HomeActivity.class, ProductActivity.class)) {
                shadowOf(getPackageManager()).addActivityIfNotPresent(new ComponentName(this, activity.getName()));
            }
            try {
                server = new ApiStubServer().start(0);
            } catch (Exception e) {
                // onCreate cannot throw checked exceptions, so a failed server start is rethrown
                // unchecked and the run stops here.
                throw new IllegalStateException(e);
            }
            // Set before Jalvato.start, so requests made during the start already go to the stub.
            ApiHost.baseUrl = server.getBaseUrl();
            Jalvato.start(this, "example-app", "example-token");
        }
    }

    public static class HomeActivity extends Activity {
    }

    @DeepLinkPaths(paths = "product/{{id}}")
    public static class ProductActivity extends Activity {
    }

    /**
     * Runs the main looper until the server has `count` events of the code and the SDK has
     * dropped them.
     */
    private static void awaitEvent(int code, long count) throws InterruptedException {
        // Polls for at most 20 s; at the deadline it returns without an error and the next step
        // runs anyway.
        long deadline = System.currentTimeMillis() + 20000;
        // Counts every request received so far, not only new ones, so a second wait on the same
        // code asks for 2, as with 9260. It also waits until the store holds no event of that
        // code; getInstance(null) only returns the store Jalvato.start made.
        while ((server.getRequests().stream().filter(request -> request.path.endsWith("/" + code)).count() < count
                || EventStore.getInstance(null).hasEvent(code)) && System.currentTimeMillis() < deadline) {
            // Idling runs what was posted to the main thread, such as lifecycle callbacks; the
            // sleep gives requests in flight time to be answered.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static CommerceProduct product(String id, float price) {
        CommerceProduct product = new CommerceProduct();
        product.setProductId(id);
        product.setPrice(price);
        product.setQuantity(1);
        return product;
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setup() runs create, start, postCreate, resume and visible, a full launch of the
        // activity.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        awaitEvent(9161, 1);

        new CustomEvent("example", "opened").setLabel("home").setValue(1).send();
        new AddedToCartEvent("cart-1", Arrays.asList(product("p1", 9.5f), product("p2", 20f))).setValue(29).setCurrency("EUR").send();
        new SignInRequest().setUserId("user-1").setUserEmail("user@example.com").send();
        awaitEvent(9360, 3);

        home.pause().stop();
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        awaitEvent(9269, 1);
        home.restart().start().resume();
        awaitEvent(9165, 1);
        home.pause().stop().destroy();
        awaitEvent(9260, 1);

        home = Robolectric.buildActivity(HomeActivity.class).setup();
        awaitEvent(9167, 1);
        home.pause().stop();
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        // setup() runs the link activity's onCreate, which hands the URL to the router and
        // finishes; pause then takes it out of the foreground.
        ActivityController<Jalvato> link = Robolectric.buildActivity(Jalvato.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("exampleapp://jalvato/product/42?ref=mail"))).setup().pause();
        // The shadow application records the router's started intent instead of launching it, so
        // the product activity is built from that intent by hand.
        ActivityController<ProductActivity> product = Robolectric.buildActivity(ProductActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        link.stop().destroy();
        System.out.println("[example] deep link opened " + product.get().getIntent().getExtras());
        awaitEvent(9168, 1);

        product.pause().stop().destroy();
        home.destroy();
        awaitEvent(9260, 2);

        ReflectionHelpers.setStaticField(AppCompatDrawableManager.class, "INSTANCE", new AppCompatDrawableManager());
        // get() only creates the activity object; no lifecycle method runs.
        AppCompatActivity cordovaActivity = Robolectric.buildActivity(AppCompatActivity.class).get();
        PluginManager cordova = new PluginManager(host(CordovaWebView.class, null), host(CordovaInterface.class, cordovaActivity),
                Collections.singletonList(new PluginEntry("amplitudePlugin", "com.amplitude.amplitudePlugin.amplitudePlugin", false)));
        // exec takes the plugin's service name, the action, a callback id and the arguments as
        // JSON array text.
        cordova.exec("amplitudePlugin", "logevent", "example-1", "[\"Example opened\"]");
        System.out.println("[example] Amplitude stand-in holds " + Amplitude.getInstance().events);
        server.stop();
    }

    /**
     * The smallest Cordova host parts: they hand over the activity and drop what Cordova answers.
     */
    private static <T> T host(Class<T> type, Object value) {
        // Each call on the proxy returns FALSE when its return type is boolean, the given value
        // when the return type accepts it, and null otherwise. For CordovaInterface, a method
        // returning Activity gets cordovaActivity; with a null value, isInstance(null) is false,
        // so every non-boolean method returns null.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE
                        : method.getReturnType().isInstance(value) ? value : null));
    }
}
