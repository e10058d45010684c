/*
 * Code-9160 event with an empty payload that starts a session in prepare. It is then suppressed
 * when the user opted out or DeepLinkStore reports DEEP_LINK_CLICKED, but the session has started
 * either way.
 */
package io.jalvato.tracker.event;

import io.jalvato.JalvatoConfig;
import io.jalvato.core.JsonBuilder;
import io.jalvato.tracker.DeepLinkStore;
import io.jalvato.tracker.EventTracker;

public class SessionStartEvent extends BaseEvent {
    @Override
    public int getCode() {
        return 9160;
    }

    public SessionStartEvent() {

    }

    @Override
    public JsonBuilder buildData(EventTracker tracker) {
        return new JsonBuilder();
    }

    @Override
    public boolean isSendable() {
        return !JalvatoConfig.isOptedOut()
                && DeepLinkStore.getInstance().getState() != DeepLinkStore.DeepLinkState.DEEP_LINK_CLICKED;
    }

    @Override
    public void prepare() {
        super.prepare();
        io.jalvato.EventTracker.getInstance().startSession();
    }
}
