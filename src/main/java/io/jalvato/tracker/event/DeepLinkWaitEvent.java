/*
 * Code-9167 event with an empty payload, suppressed when the user opted out or while DeepLinkStore
 * reports DEEP_LINK_CLICKED.
 */
package io.jalvato.tracker.event;

import io.jalvato.JalvatoConfig;
import io.jalvato.core.JsonBuilder;
import io.jalvato.tracker.DeepLinkStore;
import io.jalvato.tracker.EventTracker;

public class DeepLinkWaitEvent extends BaseEvent {

    public DeepLinkWaitEvent() {

    }

    @Override
    public int getCode() {
        return 9167;
    }

    @Override
    public boolean isSendable() {
        return !JalvatoConfig.isOptedOut()
                && DeepLinkStore.getInstance().getState() != DeepLinkStore.DeepLinkState.DEEP_LINK_CLICKED;
    }

    @Override
    public JsonBuilder buildData(EventTracker tracker) {
        return new JsonBuilder();
    }

    @Override
    public void prepare() {
        super.prepare();
    }

    @Override
    public void onSent() {
        // After this event is stored, tracks a RetentionEvent, which is sent only if retention is
        // enabled and due.
        super.onSent();

        JalvatoConfig.getInstance().track(new RetentionEvent());
    }
}
