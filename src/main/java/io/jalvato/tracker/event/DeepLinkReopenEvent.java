/*
 * Code-9162 event that carries the given deep link under the deeplink key.
 */
package io.jalvato.tracker.event;

import io.jalvato.JalvatoConfig;
import io.jalvato.core.JsonBuilder;
import io.jalvato.deeplink.DeepLinkRouter;
import io.jalvato.tracker.EventTracker;

/**
 * Starts a new session in prepare, before the sendability check. It uses the same Jalvato-URI
 * filter as DeepLinkEvent.
 */
public class DeepLinkReopenEvent extends BaseEvent {

    private String deeplink;

    public DeepLinkReopenEvent(String deeplink) {
        this.deeplink = deeplink;
    }

    @Override
    public void prepare() {
        super.prepare();
        io.jalvato.EventTracker.getInstance().startSession();
    }

    @Override
    public JsonBuilder buildData(EventTracker tracker) {
        return new JsonBuilder().put("deeplink", this.deeplink);
    }

    @Override
    public boolean isSendable() {
        // With DeepLinkRouter disabled the URI check is skipped, so any link is accepted and only
        // opting out blocks the event.
        return !JalvatoConfig.isOptedOut()
                && (!DeepLinkRouter.enabled || DeepLinkRouter.isJalvatoUri(deeplink));
    }

    @Override
    public int getCode() {
        return 9162;
    }
}
