/*
 * Code-9166 event with an empty payload that starts a new session in prepare and is sent unless
 * the user opted out.
 */
package io.jalvato.tracker.event;

import io.jalvato.core.JsonBuilder;
import io.jalvato.tracker.EventTracker;

public class ResumeEvent extends BaseEvent {
    @Override
    public int getCode() {
        return 9166;
    }

    @Override
    public JsonBuilder buildData(EventTracker tracker) {
        return new JsonBuilder();
    }

    @Override
    public void prepare() {
        super.prepare();
        io.jalvato.EventTracker.getInstance().startSession();
    }
}
