/*
 * Bridges JavaScript calls from a Cordova app to the Amplitude Android SDK. Setup initializes the
 * shared Amplitude instance with the application context and turns on foreground tracking. execute
 * maps action names to event logging. A flag records that setup ran, so execute can run it first
 * if needed.
 */
package com.amplitude.amplitudePlugin;

import android.content.Context;
import android.util.Log;

import com.amplitude.api.Amplitude;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class amplitudePlugin extends CordovaPlugin {
    private static final String Amplitude_API_KEY = "amplitude_api_key";
    private Context mApplicationContext;
    private boolean mPluginInitializationFinished = false;

    @Override
    protected void pluginInitialize() {
        Log.i("amplitude", "Init ");
        // The application context outlives the activity, so the SDK does not hold on to the
        // activity.
        mApplicationContext = cordova.getActivity().getApplicationContext();
        Amplitude.getInstance().initialize(mApplicationContext, "YOUR_AMPLITUDE_API_KEY").enableForegroundTracking(cordova.getActivity().getApplication());
        this.mPluginInitializationFinished = true;
        Log.i("amplitude", "Init end");
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        initializePluginIfAppropriate();
        Log.i("amplitude", "Received " + action + " with the following arguments: " + args);
        switch (action) {
            case "logevent":
                // The event name comes from argument 0; getString throws JSONException if that
                // argument is absent.
                Amplitude.getInstance().logEvent(args.getString(0));
                break;
            case "logeventtest":
                Amplitude.getInstance().logEvent("test app");
                break;
            default:
            // Returning false tells Cordova the action name is not handled.
            return false;
        }
        return true;
    }

    /**
     * Succeeds with the message only when it is non-null and non-empty; otherwise reports an
     * error.
     */
    private void coolMethod(String message, CallbackContext callbackContext) {
        if (message != null && message.length() > 0) {
            callbackContext.success(message);
        } else {
            callbackContext.error("Expected one non-empty string argument.");
        }
    }

    private void initializePluginIfAppropriate () {
        Log.i("amplitude", "check ");
        if(!this.mPluginInitializationFinished) {
            pluginInitialize();
        }
    }

}
