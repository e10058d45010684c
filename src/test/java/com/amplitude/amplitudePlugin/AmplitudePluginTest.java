/*
 * Runs the Cordova amplitudePlugin through a real PluginManager built on two proxy hosts, then
 * checks the events the Amplitude client recorded and the answers Cordova sent. loadPlugin builds
 * a fresh activity and manager before each test. Each sendPluginResult call seen by a proxy is
 * appended to answers, so a test can check both the client's event list and which callbacks got a
 * result.
 */
package com.amplitude.amplitudePlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatDrawableManager;

import com.amplitude.api.Amplitude;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Cordova's own PluginManager loads and runs the plugin; the web view and the Cordova host are
 * the smallest parts that record what Cordova answers.
 */
@RunWith(RobolectricTestRunner.class)
public class AmplitudePluginTest {
    /**
     * Each entry is the callback id, a space and the status text of the result, as in "cb3 Invalid
     * action".
     */
    private final List<String> answers = new ArrayList<>();
    private AppCompatActivity activity;
    private PluginManager cordova;

    @SuppressWarnings("unchecked")
    private <T> T host(Class<T> type, Object result) {
        // Every interface call lands in this handler. Methods returning primitive boolean answer
        // false, since a null there would fail on unboxing. Any other method returns result when
        // its return type accepts it and null otherwise, so getActivity on the Cordova host hands
        // back the activity.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
            if (method.getName().equals("sendPluginResult")) {
                // sendPluginResult takes the PluginResult first and the callback id second; the
                // status code indexes Cordova's StatusMessages table.
                answers.add(args[1] + " " + PluginResult.StatusMessages[((PluginResult) args[0]).getStatus()]);
            }
            if (method.getReturnType() == boolean.class) {
                return false;
            }
            return method.getReturnType().isInstance(result) ? result : null;
        });
    }

    @Before
    public void loadPlugin() {
        // Puts a new AppCompatDrawableManager into its static INSTANCE field before the activity
        // is built, so each test builds against a fresh one.
        ReflectionHelpers.setStaticField(AppCompatDrawableManager.class, "INSTANCE", new AppCompatDrawableManager());
        activity = Robolectric.buildActivity(AppCompatActivity.class).get();
        // The false onload flag leaves the plugin uncreated until the first exec names
        // amplitudePlugin.
        cordova = new PluginManager(host(CordovaWebView.class, null), host(CordovaInterface.class, activity),
                Collections.singletonList(new PluginEntry("amplitudePlugin", "com.amplitude.amplitudePlugin.amplitudePlugin", false)));
    }

    @Test
    public void logeventRecordsTheNameWithTheAmplitudeClient() {
        // The client is a shared instance whose event list outlives a single test, so positions
        // are counted from the size found here.
        int logged = Amplitude.getInstance().events.size();
        cordova.exec("amplitudePlugin", "logevent", "cb1", "[\"Opened\"]");
        cordova.exec("amplitudePlugin", "logeventtest", "cb2", "[]");
        List<Amplitude.LoggedEvent> events = Amplitude.getInstance().events;
        assertEquals("Opened", events.get(logged).name);
        assertEquals("test app", events.get(logged + 1).name);
        assertEquals("YOUR_AMPLITUDE_API_KEY", events.get(logged).apiKey);
        assertSame(activity.getApplication(), Amplitude.getInstance().foregroundTrackingApplication);
        assertEquals(Collections.emptyList(), answers);
    }

    @Test
    public void unknownActionAndMissingArgumentAreCordovaErrors() {
        cordova.exec("amplitudePlugin", "other", "cb3", "[]");
        cordova.exec("amplitudePlugin", "logevent", "cb4", "[]");
        // The unknown action and the logevent call with no first argument each get one error
        // answer, in call order.
        assertEquals("[cb3 Invalid action, cb4 JSON error]", answers.toString());
    }
}
