/*
 * Code-8601 event sent only when due. prepare computes due from the last recorded send, isSendable
 * also needs retention enabled and no opt-out, and onSent records the new send time.
 */
package io.jalvato.tracker.event;

import io.jalvato.JalvatoConfig;
import io.jalvato.core.JsonBuilder;
import io.jalvato.tracker.EventTracker;

public class RetentionEvent extends BaseEvent {

    @Override
    public int getCode() {
        return 8601;
    }

    @Override
    public JsonBuilder buildData(EventTracker tracker) {
        return new JsonBuilder();
    }

    @Override
    public boolean isSendable() {
        return JalvatoConfig.retentionEnabled
                && !JalvatoConfig.isOptedOut()
                && this.due
                ;

    }

    /**
     * Stays false until prepare runs, so an unprepared instance is never sendable.
     */
    public boolean due = false;

    @Override
    public void prepare() {
        super.prepare();
        this.due = isDue();
    }

    /**
     * Once stored, its time is recorded, so the next one is due 7 days later.
     */
    @Override
    public void onSent() {
        super.onSent();
        io.jalvato.EventTracker.getInstance().setValue("lastRetentionTime", System.currentTimeMillis());
        io.jalvato.EventTracker.getInstance().save();
    }

    public boolean isDue() {
        long lastRetentionTime = io.jalvato.EventTracker.getInstance().getLastRetentionTime();
        long now =  System.currentTimeMillis();
        // Zero means no retention send has been recorded, so the first one is due at once.
        if (lastRetentionTime == 0) {
            return true;
        }

        long diffInMillis = now - lastRetentionTime;

        // Counts whole days by integer division, with 86,400,000 ms per day, which fits in an int.
        // Eight days elapsed gives 8 and is due; 7.5 days gives 7 and is not.
        long dayDiff = diffInMillis / (1000 * 60 * 60 * 24);

        return dayDiff > 7;
    }
}
