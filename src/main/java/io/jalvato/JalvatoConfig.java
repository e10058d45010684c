package io.jalvato;

import io.jalvato.tracker.event.BaseEvent;

/**
 * The SDK's settings and the app's way to the tracker. The start fills in the app's name, id,
 * token and tracker; the other public static fields are settings an app may change.
 */
public class JalvatoConfig {
    public static String appName;
    public static String appId;
    public static String appToken;

    public static boolean retentionEnabled = true;
    public static boolean optedOut = false;
    public static boolean wifiTrackingEnabled = false;

    public static io.jalvato.tracker.EventTracker tracker;

    private static JalvatoConfig instance;

    /**
     * One-shot: the next app-closed event is not sent.
     */
    public boolean skipOffEvent = false;

    public static JalvatoConfig getInstance() {
        if (instance == null) {
            instance = new JalvatoConfig();
        }
        return instance;
    }

    public void setUserId(String userId) {
        tracker.setExternalUserId(userId);
    }

    public void setUserEmail(String userEmail) {
        tracker.setExternalUserEmail(userEmail);
    }

    public void setUserPhone(String userPhone) {
        tracker.setExternalUserPhone(userPhone);
    }

    public void clearUser() {
        tracker.clearUserAttributes();
    }

    /**
     * Events the SDK makes itself.
     */
    public void trackEvent(BaseEvent event) {
        tracker.trackBySdk(event);
    }

    public void track(BaseEvent event) {
        trackEvent(event);
    }

    public static boolean isOptedOut() {
        return optedOut;
    }

    public static boolean isWifiTrackingEnabled() {
        return wifiTrackingEnabled;
    }

    public static long getSessionTimeOut() {
        return EventTracker.getInstance().getSessionTimeout();
    }

    /**
     * The last time the app was active: the session start or going to the background.
     */
    public static long getLastSessionTime() {
        return EventTracker.getInstance().getLastActiveTime();
    }

    /**
     * Nothing learns the server's clock, so this is the device's.
     */
    public static long getServerTime() {
        return System.currentTimeMillis();
    }

    /**
     * True while an app-closed event waits to be sent.
     */
    public boolean getShutdownStatus() {
        return tracker.hasForegroundEvent();
    }
}
