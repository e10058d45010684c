/*
 * Turns BaseEvent objects into JSON requests and queues them in EventStore. Each track call
 * registers a one-shot listener on DeviceInfo's FETCHED state. When that listener fires, the event
 * is prepared and checked with isSendable. It is then built into a root payload with app, device,
 * user and eventData sections plus a URL, added to the store, and told through onSent. The user
 * section comes from the user builder, which the setters and restoreUserAttributes fill with
 * hashed identifiers. Per-event state passes through fields: triggeredBy carries who queued an
 * event into createEvent, and the static wifiFuture is reset by enqueue's scan and awaited in
 * createEvent.
 */
package io.jalvato.tracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import io.jalvato.JalvatoConfig;
import io.jalvato.ApiHost;
import io.jalvato.async.BackgroundExecutor;
import io.jalvato.core.JsonBuilder;
import io.jalvato.core.StateMachine;
import io.jalvato.core.log.Logger;
import io.jalvato.deviceinfo.DeviceInfo;
import io.jalvato.deviceinfo.WifiFuture;
import io.jalvato.deviceinfo.WifiListProvider;
import io.jalvato.lifecycle.ActivityStore;
import io.jalvato.lifecycle.LifecycleManager;
import io.jalvato.tracker.event.BaseEvent;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

/**
 * Builds payloads from BaseEvent instances and hands them to EventStore. User identifiers are kept
 * hashed in memory, while the raw values are persisted through io.jalvato.EventTracker.
 */
public class EventTracker {

    private static Event instance;
    private Context context;

    private EventStore eventStore;
    private ActivityStore activityStore;
    private SharedPreferences prefs;
    private DeviceInfo deviceInfo;

    public boolean enabled = false;
    /**
     * Read once in the constructor from io.jalvato.EventTracker; when false, hashValue returns
     * identifiers unchanged, so the user section then holds raw values.
     */
    private Boolean hashEnabled = true;

    /**
     * User section attached to every payload; created lazily on the first known identifier, null
     * when none is known, and set back to null by clearUserAttributes.
     */
    private JsonBuilder user;
    private JsonBuilder location;

    HashMap<String, String> extras = new HashMap<>();

    /**
     * hashEnabled must be read before restoreUserAttributes, because restoring rehashes the stored
     * identifiers through hashValue; eventStore.load() runs before any listener here can add an
     * event.
     */
    public EventTracker(Context context, ActivityStore activityStore, DeviceInfo deviceInfo) {
        this.context = context;
        this.eventStore = EventStore.getInstance(context);
        this.activityStore = activityStore;
        this.deviceInfo = deviceInfo;
        // Private preferences used only by saveLastEvent for the last event's code and time.
        this.prefs = context.getSharedPreferences("ab_session", Context.MODE_PRIVATE);
        this.hashEnabled = io.jalvato.EventTracker.getInstance().isHashEnabled();
        this.wifiListProvider = WifiListProvider.getInstance(context);
        this.eventStore.load();
        restoreUserAttributes();
    }

    /**
     * Static, so every tracker instance shares it: scanWifi resets it before each user or SDK
     * event, and createEvent waits on it for the Wi-Fi list.
     */
    public static WifiFuture wifiFuture = new WifiFuture();

    WifiListProvider wifiListProvider;

    private LifecycleManager lifecycleManager;

    public void setLifecycleManager(LifecycleManager lifecycleManager) {
        this.lifecycleManager = lifecycleManager;
    }

    /**
     * Ignores null, empty and the literal "null", which is the sentinel clearUserAttributes
     * writes. Otherwise it puts the hashed value into the user section for later events and
     * persists the raw email with save(), so restoreUserAttributes can rebuild it on the next
     * construction.
     */
    public void setExternalUserEmail(String email) {
        if (email == null || email.equals("null") || email.isEmpty()) {
            return;
        }
        if (user == null) {
            user = new JsonBuilder();
        }
        user.put("externalUserEmail", hashValue(email));
        io.jalvato.EventTracker.getInstance().setValue("externalUserEmail", email);
        io.jalvato.EventTracker.getInstance().save();
    }

    /**
     * Same flow as setExternalUserEmail under the key externalUserID, with TextUtils.isEmpty doing
     * the empty check.
     */
    public void setExternalUserId(String externalUserId) {
        if (externalUserId == null || externalUserId.equals("null") || TextUtils.isEmpty(externalUserId)) {
            return;
        }
        if (user == null) {
            user = new JsonBuilder();
        }
        user.put("externalUserID", hashValue(externalUserId));
        io.jalvato.EventTracker.getInstance().setValue("externalUserID", externalUserId);
        io.jalvato.EventTracker.getInstance().save();
    }

    /**
     * Same flow as setExternalUserEmail for the phone number, under the key externalUserPhone.
     */
    public void setExternalUserPhone(String externalUserPhone) {
        if (externalUserPhone == null || externalUserPhone.equals("null") || TextUtils.isEmpty(externalUserPhone)) {
            return;
        }
        if (user == null) {
            user = new JsonBuilder();
        }
        user.put("externalUserPhone", hashValue(externalUserPhone));
        io.jalvato.EventTracker.getInstance().setValue("externalUserPhone", externalUserPhone);
        io.jalvato.EventTracker.getInstance().save();
    }

    /**
     * Rebuilds the user section from the persisted raw values, hashing each again with the current
     * hashEnabled setting. A value is skipped when missing (default "null"), empty or the "null"
     * sentinel; the alias map is attached as stored, without hashing.
     */
    private void restoreUserAttributes() {
        String email = io.jalvato.EventTracker.getInstance().getString("externalUserEmail", "null");
        String id = io.jalvato.EventTracker.getInstance().getString("externalUserID", "null");
        String phone = io.jalvato.EventTracker.getInstance().getString("externalUserPhone", "null");
        LinkedHashMap<String, String> alias = (LinkedHashMap<String, String>) io.jalvato.EventTracker.getInstance().getObject("alias", null);
        if (email != null && !email.equals("null") && !email.isEmpty()) {
            if (user == null) {
                user = new JsonBuilder();
            }
            user.put("externalUserEmail", hashValue(email));
        }
        if (id != null && !id.equals("null") && !id.isEmpty()) {
            if (user == null) {
                user = new JsonBuilder();
            }
            user.put("externalUserID", hashValue(id));
        }
        if (phone != null && !phone.equals("null") && !phone.isEmpty()) {
            if (user == null) {
                user = new JsonBuilder();
            }
            user.put("externalUserPhone", hashValue(phone));
        }
        if (alias != null) {
            if (user == null) {
                user = new JsonBuilder();
            }
            user.put("alias", alias);
        }
    }

    /**
     * Writes the "null" sentinel rather than removing keys, and the setters and
     * restoreUserAttributes treat that sentinel as absent. Unlike the setters it does not call
     * save(). Clearing user means later payloads carry no user section until an identifier is set
     * again.
     */
    public void clearUserAttributes() {
        io.jalvato.EventTracker.getInstance().setValue("externalUserEmail", "null");
        io.jalvato.EventTracker.getInstance().setValue("externalUserID", "null");
        io.jalvato.EventTracker.getInstance().setValue("externalUserPhone", "null");
        io.jalvato.EventTracker.getInstance().setValue("alias", "null");
        user = null;
    }

    /**
     * Returns the lowercase hex SHA-256 of the value's bytes in the platform default charset, 64
     * characters long. The input comes back unchanged when hashing is disabled or SHA-256 is
     * unavailable.
     */
    public String hashValue(String value) {
        if (!hashEnabled) {
            return value;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(value.getBytes());
            byte[] hash = digest.digest();
            // byte array to hex string
            StringBuffer sb = new StringBuffer();
            for (byte b : hash) {
                // Adding 0x100 forces three hex digits and substring(1) drops the leading 1,
                // zero-padding each byte to two digits: byte 0x0a gives 266, "10a", then "0a";
                // byte -1 gives 255+256=511, "1ff", then "ff".
                sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Queues an event for the batch endpoint once device info is fetched. Unlike enqueue it skips
     * saveLastEvent, the Wi-Fi scan and triggeredBy, and stamps the event with the device clock at
     * the moment the listener runs.
     */
    public void trackBatch(final BaseEvent event) {
        deviceInfo.once(DeviceInfo.State.FETCHED, new StateMachine.Listener() {
            @Override
            public void onChange() {
                event.prepare();
                if (!event.isSendable()) {
                    return;
                }

                long eventTimestamp = System.currentTimeMillis();
                Event e = createBatchEvent(event, eventTimestamp);
                eventStore.add(e);

                // Reached only for events that passed isSendable and were added, so follow-up
                // hooks fire just for stored events, such as recording the retention time or
                // tracking a RetentionEvent.
                event.onSent();
            }
        });
    }

    /**
     * Each event keeps who triggered it until createEvent runs after device info is fetched.
     */
    public void trackByUser(BaseEvent event) {
        enqueue(event, "user");
    }

    /**
     * Marks the event as SDK-triggered, the same value the triggeredBy field starts with.
     */
    public void trackBySdk(BaseEvent event) {
        enqueue(event, "sdk");
    }

    /**
     * Shared path for trackByUser and trackBySdk. prepare must run before isSendable because
     * ForegroundEvent, BackgroundEvent and RetentionEvent compute their sendable state inside
     * prepare.
     */
    private void enqueue(final BaseEvent event, final String triggeredBy) {
        deviceInfo.once(DeviceInfo.State.FETCHED, new StateMachine.Listener() {
            @Override
            public void onChange() {
                event.prepare();
                if (!event.isSendable()) {
                    return;
                }

                // Only events that passed isSendable update the last-event preferences.
                saveLastEvent(event);
                Logger.info("saveEvent : " + event.getCode());

                // Starting the scan before createEvent lets it run in the background while the
                // payload is built; createEvent then waits up to 10 seconds on wifiFuture for the
                // list.
                if (deviceInfo.isWifiTrackerable) {
                    scanWifi();
                }

                // Listeners run one at a time under the state machine's lock, so the field holds
                // this event's value while createEvent reads it.
                setTriggeredBy(triggeredBy);
                Event e = createEvent(event);
                eventStore.add(e);

                event.onSent();
            }
        });
    }

    /**
     * Written by enqueue right before createEvent and copied into the root triggeredBy key there;
     * batch payloads never read it.
     */
    private String triggeredBy = "sdk";

    private void setTriggeredBy(String value) {
        this.triggeredBy = value;
    }

    private String getTriggeredBy() {
        return this.triggeredBy;
    }

    /**
     * Asks the store through hasEvent for a code-9269 (BackgroundEvent) entry and logs which case
     * applies.
     */
    public void cancelBackgroundEvent() {
        if (!eventStore.hasEvent(9269)) {
            Logger.debug("No background event exist");
        } else {
            Logger.info("Cancelled sending a background event");
        }
    }

    /**
     * True while the store holds a pending code-9260 (ForegroundEvent) event.
     */
    public boolean hasForegroundEvent() {
        return eventStore.hasPendingEvent(9260);
    }

    private Boolean paused = false;

    /**
     * Builds the batch request for base + /api/v2/apps/{appId}/events/batch/mobile-app/{code},
     * using the caller's timestamp and carrying no triggeredBy or Wi-Fi data. It also touches the
     * session, which createEvent does not do.
     */
    private Event createBatchEvent(BaseEvent event, long eventTimestamp) {
        Logger.info("Event occurred : %s (%d)", event.getClass().getSimpleName(), event.getCode());
        JsonBuilder device = deviceInfo.serialize();
        device.putJsonIfNotNull("location", location);
        io.jalvato.EventTracker.getInstance().touchSession();
        String url = ApiHost.getBaseUrl() + "/api/v2/apps/" + JalvatoConfig.appId + "/events/batch/mobile-app/" + event.getCode();
        JsonBuilder root = new JsonBuilder()
                .put("eventTimestamp", eventTimestamp)
                .put("sdkVersion", "M_A_v1.6.6")
                .putJson("app", createAppInfo())
                .putJson("device", device)
                .putJsonIfNotNull("user", user);

        JsonBuilder data = event.buildData(this);
        // A fresh random UUID for each built payload, so two events with the same code stay
        // distinct.
        data.put("eventUUID", UUID.randomUUID());
        // Without a lifecycle manager the payload gets no limitAppTracking flag and no session,
        // timeout, previous-priority or page data; the same holds in createEvent.
        if (lifecycleManager != null) {
            // limitAppTracking is true while the lifecycle manager reports that it is not
            // initialized.
            root.put("limitAppTracking", !lifecycleManager.isInitialized());
            data.put("sessionID", io.jalvato.EventTracker.getInstance().getSessionId());
            data.put("sessionTimeOut", String.valueOf(JalvatoConfig.getSessionTimeOut()));

            data.put("exActiveStatus", lifecycleManager.getPreviousPriority());
            data.put("page", activityStore.toJson());
        }
        root.putJson("eventData", data);

        return new Event(event.getCode(), root, url);
    }

    /**
     * Codes 9161 and 9163 (InstallReferrerEvent, InstallDeepLinkEvent) are stamped with
     * JalvatoConfig.getServerTime(). All other codes use the device clock.
     */
    private Event createEvent(BaseEvent event) {
        if (event.getCode() == 9161 || event.getCode() == 9163) {
            return createEvent(event, JalvatoConfig.getServerTime());
        }
        return createEvent(event, System.currentTimeMillis());
    }

    /**
     * Same layout as createBatchEvent plus triggeredBy, with the URL from getEventUrl. When Wi-Fi
     * tracking is on, the scanned signal list is also included.
     */
    private Event createEvent(BaseEvent event, long eventTimestamp) {
        Logger.info("Event occurred : %s (%d)", event.getClass().getSimpleName(), event.getCode());
        JsonBuilder device = deviceInfo.serialize();
        device.putJsonIfNotNull("location", location);

        String url = getEventUrl(event.getCode());
        JsonBuilder root = new JsonBuilder()
                .put("eventTimestamp", eventTimestamp)
                .put("sdkVersion", "M_A_v1.6.6")
                .putJson("app", createAppInfo())
                .putJson("device", device)
                .put("triggeredBy", getTriggeredBy())
                .putJsonIfNotNull("user", user);

        JsonBuilder data = event.buildData(this);
        data.put("eventUUID", UUID.randomUUID());
        if (lifecycleManager != null) {
            root.put("limitAppTracking", !lifecycleManager.isInitialized());
            data.put("sessionID", io.jalvato.EventTracker.getInstance().getSessionId());
            data.put("sessionTimeOut", String.valueOf(JalvatoConfig.getSessionTimeOut()));

            data.put("exActiveStatus", lifecycleManager.getPreviousPriority());
            data.put("page", activityStore.toJson());

            if (deviceInfo.isWifiTrackerable) {
                // Blocks the listener thread for up to 10000 ms waiting for the scan started in
                // enqueue; a null or empty result leaves the key out.
                List wifiList = wifiFuture.await(10000L);
                if (wifiList != null && wifiList.size() > 0) {
                    data.putList("wifiSignals:", wifiList);
                }
            }
        }
        root.putJson("eventData", data);

        return new Event(event.getCode(), root, url);
    }

    /**
     * Code 9161 (InstallReferrerEvent) goes to the v3.1 events path and every other code to v2;
     * code 9360, for example, yields base + /api/v2/apps/{appId}/events/mobile-app/9360.
     */
    private String getEventUrl(int eventCategory) {
        if (eventCategory == 9161) {
            return ApiHost.getBaseUrl() + "/api/v3.1/apps/" + JalvatoConfig.appId + "/events/mobile-app/" + eventCategory;
        } else {
            return ApiHost.getBaseUrl() + "/api/v2/apps/" + JalvatoConfig.appId + "/events/mobile-app/" + eventCategory;
        }
    }

    /**
     * App section filled from DeviceInfo's version name, version code and package name.
     */
    private JsonBuilder createAppInfo() {
        return new JsonBuilder()
                .put("version", deviceInfo.appVersion)
                .put("versionCode", deviceInfo.appVersionCode)
                .put("packageName", deviceInfo.packageName);
    }

    /**
     * Stores the last event's code and a time one second ahead of now in ab_session, as two
     * separate apply() edits that are each written asynchronously.
     */
    private void saveLastEvent(BaseEvent event) {
        prefs.edit()
                .putInt("lastEventCategory", event.getCode())
                .apply();

        prefs.edit()
                .putLong("lastEventTime", System.currentTimeMillis() + 1000L)
                .apply();
    }

    /**
     * Clears wifiFuture and raises its count before handing getWifiList to BackgroundExecutor, so
     * the future is reset before createEvent awaits it.
     */
    private void scanWifi() {
        wifiFuture.clear();
        wifiFuture.addCount();
        BackgroundExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                wifiListProvider.getWifiList();
            }
        });
    }

    public boolean isInitialized() {
        return instance != null;
    }
}
