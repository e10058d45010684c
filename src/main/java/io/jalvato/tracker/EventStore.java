package io.jalvato.tracker;

import android.content.Context;
import android.content.SharedPreferences;

import io.jalvato.core.http.HttpRequest;
import io.jalvato.core.http.HttpResponse;
import io.jalvato.core.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps events on disk until the server has taken them. An event is dropped when its request
 * succeeds and kept for the next flush when it fails or the device is offline.
 */
public class EventStore {
    private static EventStore instance;

    private final SharedPreferences prefs;
    private final List<Event> events = new ArrayList<>();

    /**
     * Without a context, this only returns the store made before, or null.
     */
    public static synchronized EventStore getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new EventStore(context);
        }
        return instance;
    }

    private EventStore(Context context) {
        this.prefs = context.getApplicationContext().getSharedPreferences("jalvato_events", Context.MODE_PRIVATE);
    }

    /**
     * Reads the events a previous run left unsent.
     */
    public synchronized void load() {
        events.clear();
        try {
            JSONArray stored = new JSONArray(prefs.getString("events", "[]"));
            for (int i = 0; i < stored.length(); i++) {
                JSONObject json = stored.getJSONObject(i);
                Event event = new Event();
                event.code = json.getInt("code");
                event.url = json.getString("url");
                event.body = json.getJSONObject("body");
                events.add(event);
            }
        } catch (JSONException e) {
            Logger.warn("Failed to load stored events", e);
        }
    }

    public synchronized void add(Event event) {
        events.add(event);
        persist();
        flush();
    }

    /**
     * Sends every stored event that is not already on its way.
     */
    public synchronized void flush() {
        for (final Event event : events) {
            if (event.sending) {
                continue;
            }
            HttpRequest request = new HttpRequest("POST", event.url);
            try {
                // A copy, because the request adds its timestamp while this store may persist.
                request.body = new JSONObject(event.body.toString());
            } catch (JSONException e) {
                Logger.warn("Failed to copy event " + event.code, e);
                continue;
            }
            event.sending = true;
            request.send(new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(HttpRequest request, HttpResponse response) {
                    sent(event, !response.isError());
                }
            });
        }
    }

    private synchronized void sent(Event event, boolean success) {
        event.sending = false;
        if (success) {
            events.remove(event);
            persist();
        }
    }

    public synchronized boolean hasEvent(int code) {
        for (Event event : events) {
            if (event.code == code) {
                return true;
            }
        }
        return false;
    }

    /**
     * A stored event of that code that is not on its way yet.
     */
    public synchronized boolean hasPendingEvent(int code) {
        for (Event event : events) {
            if (event.code == code && !event.sending) {
                return true;
            }
        }
        return false;
    }

    synchronized boolean isSending() {
        for (Event event : events) {
            if (event.sending) {
                return true;
            }
        }
        return false;
    }

    private void persist() {
        JSONArray stored = new JSONArray();
        for (Event event : events) {
            try {
                stored.put(new JSONObject().put("code", event.code).put("url", event.url).put("body", event.body));
            } catch (JSONException e) {
                Logger.warn("Failed to store event " + event.code, e);
            }
        }
        prefs.edit().putString("events", stored.toString()).commit();
    }
}
