package io.jalvato.tracker;

import android.content.Context;

import io.jalvato.callback.CallbackDispatcher;
import io.jalvato.core.JsonBuilder;
import io.jalvato.deviceinfo.DeviceInfo;
import io.jalvato.tracker.event.InstallReferrerEvent;

import org.json.JSONObject;

/**
 * A payload and where it goes. The tracker makes one per tracked event for EventStore; an empty
 * one, prepared and sent, hands the app's install info to the registered callbacks.
 */
public class Event {
    public int code;
    public String url;
    public JSONObject body;

    boolean sending = false;

    public Event() {
    }

    public Event(int code, JsonBuilder body, String url) {
        this.code = code;
        this.body = body.toJson();
        this.url = url;
    }

    /**
     * Fills the body with the install info, as the install event carries it.
     */
    public void prepare() {
        body = new InstallReferrerEvent(null).buildData(null).toJson();
    }

    /**
     * Adds the device info, then hands the event to the callbacks.
     */
    public void send(Context context) {
        body = new JsonBuilder().put("install", body).putJson("device", DeviceInfo.getInstance().serialize()).toJson();
        CallbackDispatcher.dispatchWithEvent(this, context);
    }
}
