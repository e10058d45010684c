package io.jalvato;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

/**
 * The SDK's persisted state: key/values, the session, the install mark. Backed by
 * SharedPreferences, so it survives a restart. Values written are visible at once; save() waits
 * until they are on disk.
 */
public class EventTracker {
    private static final long SESSION_TIMEOUT = 30 * 60 * 1000L;

    private static EventTracker instance;

    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public static EventTracker getInstance() {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    void init(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences("jalvato_state", Context.MODE_PRIVATE);
        this.editor = prefs.edit();
    }

    /**
     * Numbers are stored as long, booleans as boolean, anything else as its text, so null becomes
     * the "null" placeholder.
     */
    public void setValue(String key, Object value) {
        if (value instanceof Long || value instanceof Integer) {
            editor.putLong(key, ((Number) value).longValue());
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public void save() {
        editor.commit();
    }

    public void putAttribute(String key, Object value) {
        setValue(key, value);
    }

    public void commit() {
        save();
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    /**
     * A missing value and the "null" placeholder give the default.
     */
    public Object getObject(String key, Object defaultValue) {
        Object value = prefs.getAll().get(key);
        return value == null || "null".equals(value) ? defaultValue : value;
    }

    public void startSession() {
        setValue("sessionId", UUID.randomUUID().toString());
        touchSession();
    }

    public void touchSession() {
        setValue("lastActiveTime", System.currentTimeMillis());
    }

    public String getSessionId() {
        return getString("sessionId", null);
    }

    public long getLastActiveTime() {
        return getLong("lastActiveTime", 0);
    }

    public long getSessionTimeout() {
        return SESSION_TIMEOUT;
    }

    /**
     * Going to the background is the last time the app was active.
     */
    public void setLastBackgroundTime(long time) {
        setValue("lastActiveTime", time);
    }

    public void setBackgroundTimestamp(long time) {
        setLastBackgroundTime(time);
    }

    public boolean isFirstLaunch() {
        return !prefs.getBoolean("installed", false);
    }

    public void setInstalled() {
        setValue("installed", true);
        save();
    }

    /**
     * When the system installed the app; 0 when the package can't be read.
     */
    public long getInstallTimestamp() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public boolean isHashEnabled() {
        return prefs.getBoolean("hashEnabled", true);
    }

    public long getLastRetentionTime() {
        return getLong("lastRetentionTime", 0);
    }
}
