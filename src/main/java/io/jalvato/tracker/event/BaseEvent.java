/*
 * Base for tracker events. EventTracker calls prepare, then isSendable, buildData and onSent. The
 * defaults are no-op hooks, an empty payload and sending unless the user opted out.
 */
package io.jalvato.tracker.event;

import io.jalvato.JalvatoConfig;
import io.jalvato.core.JsonBuilder;
import io.jalvato.tracker.EventTracker;

abstract public class BaseEvent {

    public void prepare() {

    }

    public void onSent() {

    }

    abstract public int getCode();

    public JsonBuilder buildData(EventTracker tracker) {
        return new JsonBuilder();
    };

    public boolean isSendable() {
        return !JalvatoConfig.isOptedOut();
    };
}
