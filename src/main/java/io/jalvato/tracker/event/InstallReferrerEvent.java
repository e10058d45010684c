/*
 * Code-9161 event that reports the install referrer and install timing; EventTracker sends it to
 * the v3.1 endpoint with server time. prepare starts a session, and once the event is stored it
 * tracks a RetentionEvent.
 */
package io.jalvato.tracker.event;

import io.jalvato.JalvatoConfig;
import io.jalvato.core.JsonBuilder;
import io.jalvato.core.log.Logger;
import io.jalvato.tracker.EventTracker;

public class InstallReferrerEvent extends BaseEvent {
    @Override
    public int getCode() {
        return 9161;
    }

    private String referrer;
    private long installTimestamp;

    public InstallReferrerEvent(String referrer) {
        this.referrer = referrer;
        this.installTimestamp = io.jalvato.EventTracker.getInstance().getInstallTimestamp();
    }

    @Override
    public void prepare() {
        super.prepare();
        io.jalvato.EventTracker.getInstance().startSession();
    }

    @Override
    public void onSent() {
        super.onSent();

        JalvatoConfig.getInstance().track(new RetentionEvent());
    }

    @Override
    public JsonBuilder buildData(EventTracker tracker) {

        JsonBuilder json = new JsonBuilder();

        // Uses the install timestamp captured in the constructor.
        json.put("systemInstallTimestamp", this.installTimestamp);

        // A null, literal "null" or "not-set" referrer is replaced by the persisted
        // InstallReferrer value, which defaults to the string "null". The replacement is kept in
        // the field, so later builds reuse it.
        if (this.referrer == null || this.referrer.equals("null") || this.referrer.contains("not-set")) {
            String referrer = io.jalvato.EventTracker.getInstance().getString("InstallReferrer", "null");
            Logger.debug("update Referrer " + this.referrer + " -> " + referrer);
            this.referrer = referrer;
        }

        json.putIfNotNull("googleReferrer", this.referrer);

        // Converts seconds to milliseconds, so 1600 becomes 1600000; a stored or default 0 omits
        // the key.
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
}
