package io.jalvato.tracker.event;

/**
 * Uses every BaseEvent default: empty data, sent unless opted out.
 */
public class HeartbeatEvent extends BaseEvent {
    // Heartbeat Event List
    // HeartbeatEvent: 9165
    @Override
    public int getCode() {
        return 9165;
    }
}
