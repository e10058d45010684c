package io.jalvato.tracker;

import android.content.Context;

import io.jalvato.EventTracker;
import io.jalvato.callback.CallbackDispatcher;
import io.jalvato.core.JsonBuilder;
import io.jalvato.deviceinfo.DeviceInfo;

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
     * Fills the body with what the install left in the persisted state.
     */
    public void prepare() {
        EventTracker state = EventTracker.getInstance();
        body = new JsonBuilder()
                .put("systemInstallTimestamp", state.getInstallTimestamp())
                .put("googleReferrer", state.getString("InstallReferrer", "null"))
                .put("systemInstallClickTimestamp", state.getLong("ReferrerClickTimestampSeconds", 0) * 1000)
                .put("systemInstallStartTimestamp", state.getLong("InstallBeginTimestampSeconds", 0) * 1000)
                .toJson();
    }

    /**
     * Adds the device info, then hands the event to the callbacks.
     */
    public void send(Context context) {
        body = new JsonBuilder().put("install", body).putJson("device", DeviceInfo.getInstance().serialize()).toJson();
        CallbackDispatcher.dispatchWithEvent(this, context);
    }
}
