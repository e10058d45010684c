/*
 * Gathers a snapshot of display, locale, app, time-setting and identifier data into fields, and
 * turns it into JSON. fetch must run first. It stores the application context, fills the fields,
 * then posts a switch to FETCHED onto the main looper, so state observers see the change on the
 * main thread after fetch returns. serialize combines those fields with values computed at call
 * time (orientation, IP address, network flags), and those need the context that fetch set.
 * Several collectors catch their own failures and fall back to defaults instead of failing fetch.
 */
package io.jalvato.deviceinfo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import io.jalvato.JalvatoConfig;
import io.jalvato.core.JsonBuilder;
import io.jalvato.core.StateMachine;
import io.jalvato.core.log.Logger;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceInfo extends StateMachine<DeviceInfo.State> {
    public static enum State {
        NONE, FETCHED
    }

    /**
     * Created by the first getInstance call. The public constructor still allows separate
     * instances, each with its own state.
     */
    private static DeviceInfo instance;

    private UuidProvider uuidProvider;
    /**
     * Stays null until a provider row is found, and becomes an empty string when that row holds
     * null.
     */
    String facebookAttributionId;

    private Context context;
    public int screenWidth;
    public int screenHeight;
    public int screenDensity;
    public String deviceType;

    public String locale;
    public String timezone;
    public boolean isWifiTrackerable;
    public boolean systemAutoTime;

    public String appVersion;
    public String appVersionCode;
    public String packageName;

    public static DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    public DeviceInfo() {
        setState(State.NONE);
    }

    public static final String ATTRIBUTION_ID_COLUMN_NAME = "aid";
    private static final Uri ATTRIBUTION_ID_CONTENT_URI =
        Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");

    public void fetch(final Context context) {
        // Keeping the application context rather than the one passed in stops this long-lived
        // object from retaining a shorter-lived context.
        this.context = context.getApplicationContext();

        fetchFacebookAttributionId(context);
        fetchAutoTimeConfig(context);
        fetchScreenSize(context);

        // A fresh provider is built on each fetch, replacing the identifiers from any earlier
        // call.
        this.uuidProvider = new UuidProvider(context);
        uuidProvider.update(context);

        // Language and country joined by a hyphen. When the default locale has no country, the
        // value ends with a bare hyphen.
        locale = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        timezone = TimeZone.getDefault().getID();
        // True only when scanning is possible and wifi tracking is enabled in config.
        isWifiTrackerable = WifiListProvider.getInstance(context).isWifiScanable() && JalvatoConfig.isWifiTrackingEnabled();

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = pInfo.versionName;
            appVersionCode = String.valueOf(pInfo.versionCode);
            packageName = pInfo.packageName;
        } catch (Exception e) {
            appVersion = "(N/A)";
            appVersionCode = "(N/A)";
            packageName = context.getPackageName();
        }

        try {
            // The state change is posted rather than set here, so it runs on the main thread on a
            // later pass of its loop. If posting fails, the failure is only logged and the state
            // stays NONE.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    setState(State.FETCHED);
                }
            });
        }catch (Exception e) {
            Logger.debug("exception : " + e);
        }
    }

    void fetchFacebookAttributionId(Context context) {
        try {
            final String[] projection = {ATTRIBUTION_ID_COLUMN_NAME};
            final Cursor c =
                context.getContentResolver()
                    .query(ATTRIBUTION_ID_CONTENT_URI, projection, null, null, null);
            // A null cursor or an empty result leaves the field unchanged.
            if (c == null) {
                return;
            }
            if (!c.moveToFirst()) {
                c.close();
                return;
            }

            facebookAttributionId = c.getString(c.getColumnIndex(ATTRIBUTION_ID_COLUMN_NAME));
            if (facebookAttributionId == null) {
                facebookAttributionId = "";
            }

            c.close();
        } catch (Throwable e) {
            // swallow
            Logger.debug("Unable to retrieve Facebook Attribution ID.");
        }
    }

    /**
     * Picks the most accurate size source the API level allows, and derives deviceType from
     * whichever size it used.
     */
    void fetchScreenSize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        screenDensity = metrics.densityDpi;
        // From API 17, getRealSize gives the full physical display, including areas used by system
        // decorations.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point size = new Point();
            display.getRealSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
            deviceType = getDeviceType(metrics, screenWidth, screenHeight);
            return;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                screenWidth = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                screenHeight = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
                deviceType = getDeviceType(metrics, screenWidth, screenHeight);
                return;
            } catch (Exception ignored) {
                // this may not be 100% accurate, but it's all we've got
            }
        }

        // Last resort: these metrics may leave out areas taken by system bars, so the size can be
        // smaller than the physical screen.
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        deviceType = getDeviceType(metrics, screenWidth, screenHeight);
    }

    private void fetchAutoTimeConfig(Context context)
    {
        try
        {
            // A stored value of 1 means automatic time is on. A missing setting counts as off.
            systemAutoTime = Settings.System.getInt(context.getContentResolver(), Settings.System.AUTO_TIME) == 1;
        }
        catch (Settings.SettingNotFoundException e)
        {
            systemAutoTime = false;
        }
    }

    /**
     * Orientation, IP address and network info are recomputed on every call. The other values come
     * from the last fetch, or stay at defaults if fetch never ran.
     */
    public JsonBuilder serialize() {
        JsonBuilder builder = new JsonBuilder()
            .put("deviceModel", Build.MODEL)
            .put("manufacturer", Build.MANUFACTURER)
            .put("osName", "Android")
            .put("osVersion", Build.VERSION.RELEASE)
            .put("locale", locale)
            .put("timezone", timezone)
            .put("orientation", getOrientation())
            .put("deviceIP", getIPAddress())
            .put("deviceUUID", getUUID())
            .put("gaid", getGAID())
            .put("limitAdTracking", getLimitedAdTracking())
            .put("facebookAttributionID", facebookAttributionId)
            .put("systemAutoTime", systemAutoTime);
        builder.putJson("screen",
            new JsonBuilder()
                .put("width", screenWidth)
                .put("height", screenHeight)
                .put("density", screenDensity));
        builder.putJson("network", getNetworkInfo());
        builder.putIfNotNull("deviceType", deviceType);

        return builder;
    }

    /**
     * This getter and the two below fall back to null or false until fetch has created
     * uuidProvider.
     */
    public String getUUID() {
        if (uuidProvider == null) {
            return null;
        }

        return uuidProvider.uuid;
    }

    public String getGAID() {
        if (uuidProvider == null) {
            return null;
        }

        return uuidProvider.adIdInfo != null ? uuidProvider.adIdInfo.id : null;
    }

    public boolean getLimitedAdTracking() {
        if (uuidProvider == null) {
            return false;
        }

        return uuidProvider.adIdInfo != null && uuidProvider.adIdInfo.isLAT;
    }

    /**
     * Needs the context set by fetch. Width greater than height means landscape, so a square
     * display counts as portrait.
     */
    private String getOrientation() {
        if (context.getResources() == null) {
            return "portrait";
        } else {
            final DisplayMetrics dm = context.getResources().getDisplayMetrics();
            final boolean landscapeMode = dm.widthPixels > dm.heightPixels;
            return landscapeMode ? "landscape" : "portrait";
        }
    }

    /**
     * Returns the first non-loopback address whose text has no colon, which excludes IPv6 forms.
     * Returns an empty string when there is no such address or on any exception.
     */
    public String getIPAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':')<0;

                        if (isIPv4) return sAddr;
                    }
                }
            }
        } catch (Exception ex) { } // eat exceptions
        return "";
    }

    @SuppressLint("MissingPermission")
    public JsonBuilder getNetworkInfo() {
        boolean isWifiEnabled = false;
        boolean isBluetoothEnabled = false;
        boolean isCellularEnabled = false;
        String carrierName = null;

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            try {
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo != null) {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) isWifiEnabled = true;
                    else if (networkInfo.getType() == ConnectivityManager.TYPE_BLUETOOTH) isBluetoothEnabled = true;
                    else isCellularEnabled = true;
                }

                // The adapter is checked only when the active network is not already Bluetooth and
                // the permission is granted.
                if (!isBluetoothEnabled && hasPermission(Manifest.permission.BLUETOOTH)) {
                    // devices without Bluetooth have no default adapter
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    isBluetoothEnabled = adapter != null && adapter.isEnabled();
                }

                if (hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                    TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    carrierName = telManager.getNetworkOperatorName();
                }
            } catch (Exception ex) {
                Logger.warn("Failed to fetch network info", ex);
            }
        } catch (Exception ex) {
            return new JsonBuilder();
        }

        return new JsonBuilder()
            .put("wifi", isWifiEnabled)
            .put("bluetooth", isBluetoothEnabled)
            .put("cellular", isCellularEnabled)
            .put("carrier", carrierName);
    }

    /**
     * Granted if the runtime check on API 23 and above passes. Otherwise the package manager check
     * decides.
     */
    private boolean hasPermission(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)
            return true;

        return (context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Diagonal in inches is sqrt((w/xdpi)^2 + (h/ydpi)^2). For example, 1080x1920 at 420 dpi gives
     * sqrt(6.61 + 20.90), about 5.25, so the device counts as mobile. Exactly 7 counts as mobile,
     * and exactly 2 counts as wearable.
     */
    private String getDeviceType(DisplayMetrics metrics, int screenWidth, int screenHeight) {
        double x = Math.pow((double) screenWidth / metrics.xdpi, 2);
        double y = Math.pow((double) screenHeight / metrics.ydpi, 2);
        double diagonal = Math.sqrt(x + y);

        if (diagonal > 7) {
            return "tablet";
        } else if (diagonal > 2) {
            return "mobile";
        } else {
            return "wearable";
        }
    }
}
