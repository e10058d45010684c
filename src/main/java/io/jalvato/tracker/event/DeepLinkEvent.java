package io.jalvato.tracker.event;

import io.jalvato.JalvatoConfig;
import io.jalvato.core.JsonBuilder;
import io.jalvato.deeplink.DeepLinkRouter;
import io.jalvato.tracker.EventTracker;

/**
 * Sent unless opted out; with DeepLinkRouter enabled the link must be an Jalvato URI. It starts
 * no session, unlike DeepLinkReopenEvent.
 */
public class DeepLinkEvent extends BaseEvent{

    private String deeplink;

    public DeepLinkEvent(String deeplink) {
        this.deeplink = deeplink;
    }

    @Override
    public void prepare() {
        super.prepare();
    }

    @Override
    public JsonBuilder buildData(EventTracker tracker) {
        return new JsonBuilder().put("deeplink", this.deeplink);
    }

    @Override
    public boolean isSendable() {
        return !JalvatoConfig.isOptedOut()
                && (!DeepLinkRouter.enabled || DeepLinkRouter.isJalvatoUri(deeplink));
    }

    @Override
    public int getCode() {
        return 9168;
    }
}
