/*
 * Code-9269 event whose prepare flushes the shared EventStore, if one exists, and sets sendability
 * from the opt-out flag. It also records the background timestamp in io.jalvato.EventTracker, even
 * when the user has opted out.
 */
package io.jalvato.tracker.event;

import io.jalvato.JalvatoConfig;
import io.jalvato.tracker.EventStore;

public class BackgroundEvent extends BaseEvent {
    @Override
    public int getCode() {
        return 9269;
    }

    /**
     * Stays false until prepare runs, so an unprepared instance is never sendable.
     */
    private boolean sendable;

    @Override
    public void prepare() {
        super.prepare();

        EventStore eventStore = EventStore.getInstance(null);
        if (eventStore != null) {
            eventStore.flush();
        }

        if (JalvatoConfig.isOptedOut()) {
            sendable = false;
        } else {
            sendable = true;
        }

        io.jalvato.EventTracker.getInstance().setBackgroundTimestamp(System.currentTimeMillis());
    }

    @Override
    public void onSent() {
        super.onSent();
    }

    @Override
    public boolean isSendable() {
        return sendable;
    }
}
