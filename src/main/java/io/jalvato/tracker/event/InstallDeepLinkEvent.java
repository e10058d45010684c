/*
 * Code-9163 event that reports a deep link together with install timing, and EventTracker stamps
 * it with server time. prepare starts a session, and once the event is stored it tracks a
 * RetentionEvent.
 */
package io.jalvato.tracker.event;

import io.jalvato.JalvatoConfig;
import io.jalvato.core.JsonBuilder;
import io.jalvato.deeplink.DeepLinkRouter;
import io.jalvato.tracker.DeepLinkStore;
import io.jalvato.tracker.EventTracker;

public class InstallDeepLinkEvent extends BaseEvent {

    private String deeplink;
    private Boolean sessionExpired;
    private long installTimestamp;

    private DeepLinkStore deepLinkStore = DeepLinkStore.getInstance();

    @Override
    public int getCode() {
        return 9163;
    }

    /**
     * sessionExpired and installTimestamp are captured when the object is built, not when it is
     * sent.
     */
    public InstallDeepLinkEvent(String deeplink) {
        this.deeplink = deeplink;
        this.sessionExpired = checkSessionExpired();
        this.installTimestamp = io.jalvato.EventTracker.getInstance().getInstallTimestamp();
    }

    @Override
    public void prepare() {
        // Starts the session without calling super.prepare, which is a no-op in BaseEvent.
        io.jalvato.EventTracker.getInstance().startSession();
    }

    @Override
    public void onSent() {
        super.onSent();

        JalvatoConfig.getInstance().track(new RetentionEvent());
    }

    @Override
    public JsonBuilder buildData(EventTracker tracker) {

        JsonBuilder json = new JsonBuilder().put("deeplink", this.deeplink);

        // Reads the install timestamp again at build time rather than using the value captured in
        // the constructor.
        json.put("systemInstallTimestamp", io.jalvato.EventTracker.getInstance().getInstallTimestamp());

        // The click and install-begin times are stored in seconds and sent in milliseconds, so
        // 1600 becomes 1600000. A stored 0, which is also the default, means unknown, and that key
        // is left out.
        long clickTs = io.jalvato.EventTracker.getInstance().getLong("ReferrerClickTimestampSeconds", 0) * 1000;
        long beginTs = io.jalvato.EventTracker.getInstance().getLong("InstallBeginTimestampSeconds", 0) * 1000;
        if (clickTs != 0) {
            json.put("systemInstallClickTimestamp", clickTs);
        }
        if (beginTs != 0) {
            json.put("systemInstallStartTimestamp", beginTs);
        }
        return json;
    }

    /**
     * With DeepLinkRouter enabled, only Jalvato URIs are sent; otherwise any link passes.
     */
    @Override
    public boolean isSendable() {
        return !JalvatoConfig.isOptedOut()
                && (!DeepLinkRouter.enabled || DeepLinkRouter.isJalvatoUri(deeplink));
    }

    /**
     * True when the milliseconds since the last activity exceed the session timeout, compared
     * directly as numbers.
     */
    private Boolean checkSessionExpired() {
        long timeout = JalvatoConfig.getSessionTimeOut();
        long lastActiveTime = io.jalvato.EventTracker.getInstance().getLastActiveTime();
        long now = System.currentTimeMillis();

        return timeout < (now - lastActiveTime);
    }
}
