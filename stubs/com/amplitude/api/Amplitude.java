/*
 * STAND-IN for the Amplitude Android client (com.amplitude:android-sdk is not served by the
 * registries here). Only the members the Cordova plugin calls: it records each logged event with
 * its name, the API key and the time, and reports it to logcat and standard output. Nothing is
 * sent anywhere.
 */
package com.amplitude.api;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Amplitude {

    public static class LoggedEvent {
        public final String name;
        public final String apiKey;
        public final long time;

        LoggedEvent(String name, String apiKey, long time) {
            this.name = name;
            this.apiKey = apiKey;
            this.time = time;
        }

        @Override
        public String toString() {
            return "event \"" + name + "\" (API key " + apiKey + ", at " + time + ")";
        }
    }

    private static Amplitude instance;

    public String apiKey;
    public Application foregroundTrackingApplication;
    public final List<LoggedEvent> events = Collections.synchronizedList(new ArrayList<LoggedEvent>());

    public static synchronized Amplitude getInstance() {
        if (instance == null) {
            instance = new Amplitude();
        }
        return instance;
    }

    public Amplitude initialize(Context context, String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    public Amplitude enableForegroundTracking(Application application) {
        this.foregroundTrackingApplication = application;
        return this;
    }

    public void logEvent(String eventType) {
        LoggedEvent event = new LoggedEvent(eventType, apiKey, System.currentTimeMillis());
        events.add(event);
        Log.i("Amplitude", "Logged " + event);
        System.out.println("[Amplitude stand-in] logged " + event);
    }
}
