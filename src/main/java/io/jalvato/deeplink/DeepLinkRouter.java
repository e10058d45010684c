/*
 * Holds the deep-link module's static state and helpers, and each instance is one parsed link
 * handed to Router. init builds a Router and fills it through ActivityScanner only when an
 * activity named after the Jalvato class is declared; otherwise getRouter returns null. Static
 * helpers build VIEW intents and classify incoming intents and URLs. Referrer, source and the
 * callbacks are plain static fields set through setters.
 */
package io.jalvato.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import io.jalvato.Jalvato;
import io.jalvato.core.log.Logger;

import java.util.HashMap;

public class DeepLinkRouter extends DeepLinkData {
    public static boolean enabled;
    public static DeepLinkCallback deepLinkListener;

    public static DeepLinkCallback deepLinkCallback;
    public static DeepLinkCallback unhandledListener;

    static Router router;
    static String referrer;
    static String source;

    /**
     * A router is created only when an activity named after the Jalvato class is declared;
     * otherwise router stays null and getRouter returns null.
     */
    public static void init(Context context) {
        if (DeepLinkRouter.hasDeepLinkActivity(context)) {
            Logger.info("Using Jalvato DeepLink Router.");
            router = new Router();
            ActivityScanner.registerActivities(context, router);
        }

        // Runs whether or not a router was created, so each init call clears any referrer set
        // earlier.
        referrer = "";
    }

    private static boolean hasDeepLinkActivity(Context context) {
        String jalvatoName = Jalvato.class.getName();
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            for (ActivityInfo activity : packageInfo.activities) {
                if (activity.name.equals(jalvatoName)) {
                    return true;
                }
            }

            return false;
        } catch (Throwable e) {
            // Any Throwable from the package lookup or the loop ends up here, so init treats it
            // the same as having no matching activity.
            return false;
        }
    }

    public static Router getRouter() {
        return router;
    }

    /**
     * Builds an implicit VIEW intent for the URL. SINGLE_TOP lets an instance of the resolved
     * activity that is already on top receive the intent through onNewIntent instead of stacking a
     * new instance.
     */
    public static Intent createViewIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setData(Uri.parse(url));

        return intent;
    }

    /**
     * True only for a VIEW intent with data that was not relaunched from recents and has no true
     * "jalvato_deeplink" extra.
     */
    public static boolean isDeepLinkIntent(Activity activity) {
        return activity.getIntent() != null &&
                Intent.ACTION_VIEW.equals(activity.getIntent().getAction()) &&
                (activity.getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY &&
                activity.getIntent().getDataString() != null &&
                !activity.getIntent().getBooleanExtra("jalvato_deeplink", false);
    }

    /**
     * Plain substring test on the whole string, so any URL containing "jalvato" or "udl"
     * anywhere qualifies; the "jalvato" test already covers the first two.
     */
    public static boolean isJalvatoUri(String url) {
        // url must be non-null, since contains is called on it directly.
        if (url.contains("jalvato_referrer") ||
                url.contains("jalvato.io") ||
                url.contains("jalvato") ||
                url.contains("udl")) {
            Logger.verbose("this uri is from Jalvato");
            return true;
        } else {
            Logger.info("this uri is not from Jalvato : " + url);
            return false;
        }
    }

    /**
     * Returning true stops Router.navigate before the handlers and routing run, and navigate then
     * returns false.
     */
    public interface DeepLinkInterceptor {
        boolean intercept(Context context, DeepLinkRouter data);
    }

    /**
     * Registered handlers run on every navigation that is not intercepted; a handler can also
     * serve as a route or fallback target.
     */
    public interface DeepLinkHandler {
        void handle(Context context, DeepLinkRouter data);
    }

    /**
     * Parses the URL and its query parameters through DeepLinkData.
     */
    public DeepLinkRouter(String uri) {
        super(uri);
    }

    public static void setReferrer(String referrer) {
        DeepLinkRouter.referrer = referrer;
    }

    public static String getReferrer() {
        return referrer;
    }

    public static void setSource(String source) {
        DeepLinkRouter.source = source;
    }

    public static String getSource() {
        return source;
    }

    public static void setDeepLinkListener(DeepLinkCallback deepLinkListener) {
        DeepLinkRouter.deepLinkCallback = deepLinkListener;
    }

    public static void setUnhandledListener(DeepLinkCallback unhandledListener) {
        DeepLinkRouter.unhandledListener = unhandledListener;
    }

    public interface DeepLinkCallback {
        void onDeeplinkReceived(String deeplink, HashMap<String, String> parameters);
    }
}
