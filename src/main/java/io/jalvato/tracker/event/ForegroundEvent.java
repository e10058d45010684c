/*
 * Code-9260 event whose sendability is fixed from the opt-out flag in prepare;
 * EventTracker.hasForegroundEvent looks for this code in the store.
 */
package io.jalvato.tracker.event;

import io.jalvato.JalvatoConfig;

public class ForegroundEvent extends BaseEvent {
    @Override
    public int getCode() {
        return 9260;
    }

    private boolean sendable;

    @Override
    public void prepare() {
        super.prepare();

        if (JalvatoConfig.isOptedOut()) {
            sendable = false;
        } else {
            sendable = true;
        }
    }

    @Override
    public boolean isSendable() {
        return sendable;
    }
}
