package io.jalvato.tracker;

import io.jalvato.tracker.event.BaseEvent;

/**
 * What the lifecycle uses to send its events: the tracker builds them, the store sends them.
 */
public class EventSender {
    private final EventTracker tracker;
    private final EventStore store;

    public EventSender(EventTracker tracker, EventStore store) {
        this.tracker = tracker;
        this.store = store;
    }

    public void track(BaseEvent event) {
        tracker.trackBySdk(event);
    }

    public void flush() {
        store.flush();
    }

    /**
     * True while a request is on its way to the server.
     */
    public boolean isActive() {
        return store.isSending();
    }
}
